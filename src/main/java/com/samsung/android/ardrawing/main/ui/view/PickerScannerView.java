/*
 * Draws the four corner handles of a rectangular selection and lets touch resize it by dragging a
 * corner, or move it by dragging anywhere else. The handles list holds four ToolIconHolder
 * entries. Index 0 is top-left, 1 top-right, 2 bottom-right and 3 bottom-left, as layoutHandles
 * places them. Each offset is the top-left of a cornerSize square icon. onTouchEvent picks a
 * handle on down, then resizes or translates on move and reports expansion to the listener. The
 * getters read the region's position and size back from handles 0, 1 and 3.
 */
package com.samsung.android.ardrawing.main.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui.listeners.ObjectPickerListener;
import app.ui.listeners.PickerScannerListener;
import app.ui.listeners.ToolIconHolder;

import com.samsung.android.ardrawing.R;

import app.camera.util.SystemUtil;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class PickerScannerView extends View {
    /**
     * Always holds exactly four handles once the constructor has run; layoutHandles only adds them
     * while the list is empty.
     */
    public final CopyOnWriteArrayList handles;
    public int cornerSize;
    public int minWidth;
    /**
     * Index of the corner being dragged, or -1 when a drag moves the whole region.
     */
    public int activeHandle = -1;
    /**
     * Point of the last accepted move on each axis, used as the origin for translation deltas.
     */
    public Point lastTouch;
    public PickerScannerListener listener;

    public PickerScannerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.setFocusable(true);
        cornerSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.object_picker_corner_size);
        minWidth = this.getContext().getResources().getDimensionPixelSize(R.dimen.object_picker_scanner_min_width);
        handles = new CopyOnWriteArrayList();
        this.layoutHandles(SystemUtil.getScreenHeight(this.getContext()), SystemUtil.getScreenWidth(this.getContext()));
    }

    // Places the four corner handles around a centered square of minWidth.
    public final void layoutHandles(int horizontalSize, int verticalSize) {
        // The top-left icon is offset so the whole square, minWidth plus one icon, is centered.
        // For example, size 1080, minWidth 300, cornerSize 60 gives a margin of 360: handles sit
        // at 360 and 660, and the icons span 360 to 720 around center 540.
        int leftMargin = (horizontalSize - minWidth - cornerSize) / 2;
        int topMargin = (verticalSize - minWidth - cornerSize) / 2;
        // The first call creates the four holders with type equal to their index. Later calls only
        // move the existing ones, so the list never grows past four.
        if (this.handles.isEmpty()) {
            this.handles.add(0, new ToolIconHolder(this.getContext(), 0, R.drawable.ic_roi_left_top, leftMargin, topMargin));
            this.handles.add(1, new ToolIconHolder(this.getContext(), 1, R.drawable.ic_roi_right_top, leftMargin + minWidth, topMargin));
            this.handles.add(2, new ToolIconHolder(this.getContext(), 2, R.drawable.ic_roi_right_bottom, leftMargin + minWidth, topMargin + minWidth));
            this.handles.add(3, new ToolIconHolder(this.getContext(), 3, R.drawable.ic_roi_left_bottom, leftMargin, topMargin + minWidth));
        } else {
            ((ToolIconHolder) this.handles.get(0)).offsetX = leftMargin;
            ((ToolIconHolder) this.handles.get(0)).offsetY = topMargin;
            ((ToolIconHolder) this.handles.get(1)).offsetX = leftMargin + minWidth;
            ((ToolIconHolder) this.handles.get(1)).offsetY = topMargin;
            ((ToolIconHolder) this.handles.get(2)).offsetX = leftMargin + minWidth;
            ((ToolIconHolder) this.handles.get(2)).offsetY = topMargin + minWidth;
            ((ToolIconHolder) this.handles.get(3)).offsetX = leftMargin;
            ((ToolIconHolder) this.handles.get(3)).offsetY = topMargin + minWidth;
        }
    }

    /**
     * The distance between the tops of handles 0 and 3, plus one icon, reaches the lower icons'
     * bottom edge. For example, offsets 360 and 660 with cornerSize 60 give 360.
     */
    public float getRectHandlerHeight() {
        return (float) Math.abs(((ToolIconHolder) this.handles.get(0)).offsetY - ((ToolIconHolder) this.handles.get(3)).offsetY) + (float) cornerSize;
    }

    public float getRectHandlerWidth() {
        return (float) Math.abs(((ToolIconHolder) this.handles.get(0)).offsetX - ((ToolIconHolder) this.handles.get(1)).offsetX) + (float) cornerSize;
    }

    /**
     * Region X and Y are the top-left of handle 0's icon.
     */
    public float getRectHandlerX() {
        return (float) ((ToolIconHolder) this.handles.get(0)).offsetX;
    }

    public float getRectHandlerY() {
        return (float) ((ToolIconHolder) this.handles.get(0)).offsetY;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so drawing never sees a half-changed
        // list.
        for (ToolIconHolder handler : (CopyOnWriteArrayList<ToolIconHolder>) handles) {
            final Drawable icon = handler.icon;
            final int offsetX = handler.offsetX;
            final int offsetY = handler.offsetY;
            icon.setBounds(offsetX, offsetY, offsetX + cornerSize, offsetY + cornerSize);
            handler.icon.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes the touch but changes nothing.
        if (!this.isEnabled())
            return true;

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Action 0 is down, 1 is up and 2 is move. Other actions, such as cancel, only reach
        // invalidate.
        final int action = event.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    ((ObjectPickerListener) this.listener).setPickerExpanded(true);
                    if (this.activeHandle > -1) {
                        // Candidate new x and y for the dragged corner; -1 means that axis does
                        // not move on this event.
                        final int[] narrow = {-1, -1};
                        switch (this.activeHandle) {
                            // Top-right: the new x must be at least minWidth right of handle 0's
                            // left edge. The new y must be at least minWidth above handle 2's
                            // bottom edge. For example, with handle 0 at x 360 and minWidth 300, x
                            // 659 is rejected and 660 accepted.
                            case 1:
                                if (x - ((ToolIconHolder) handles.get(0)).offsetX >= minWidth) {
                                    narrow[0] = x;
                                }
                                if (((ToolIconHolder) handles.get(2)).offsetY + cornerSize - y >= minWidth) {
                                    narrow[1] = y;
                                    break;
                                }
                                break;
                            // Bottom-right: x is checked against handle 3's left edge and y
                            // against handle 1's top.
                            case 2:
                                if (x - ((ToolIconHolder) handles.get(3)).offsetX >= minWidth) {
                                    narrow[0] = x;
                                }
                                if (y - ((ToolIconHolder) handles.get(1)).offsetY >= minWidth) {
                                    narrow[1] = y;
                                }
                                break;
                            // Top-left: x and y are measured back from the right and bottom edges
                            // of handles 1 and 3.
                            case 0:
                                if (((ToolIconHolder) handles.get(1)).offsetX + cornerSize - x >= minWidth) {
                                    narrow[0] = x;
                                }
                                if (((ToolIconHolder) handles.get(3)).offsetY + cornerSize - y >= minWidth) {
                                    narrow[1] = y;
                                    break;
                                }
                                break;
                            // Bottom-left: x is measured from handle 2's right edge, and y from
                            // handle 0's top.
                            case 3:
                                if (((ToolIconHolder) handles.get(2)).offsetX + cornerSize - x >= minWidth) {
                                    narrow[0] = x;
                                }
                                if (y - ((ToolIconHolder) handles.get(0)).offsetY >= minWidth) {
                                    narrow[1] = y;
                                    break;
                                }
                                break;
                        }
                        // An axis is rejected if an icon centered on the finger would cross that
                        // view edge.
                        if (!(x - cornerSize / 2 > 0 && x + cornerSize / 2 < getWidth())) {
                            narrow[0] = -1;
                        }
                        if (!(y - cornerSize / 2 > 0 && y + cornerSize / 2 < getHeight())) {
                            narrow[1] = -1;
                        }
                        // The icon is centered under the finger. Because the test is > 0, a
                        // candidate of 0 also leaves the axis unchanged.
                        if (narrow[0] > 0) {
                            ((ToolIconHolder) handles.get(activeHandle)).offsetX = x - cornerSize / 2;
                        }
                        if (narrow[1] > 0) {
                            ((ToolIconHolder) handles.get(activeHandle)).offsetY = y - cornerSize / 2;
                        }
                        // Moving a diagonal corner rebuilds the other two from it: 1 takes the x
                        // of 2 and the y of 0, and 3 takes the x of 0 and the y of 2. Dragging 1
                        // or 3 rebuilds 0 and 2 the same way, so the four always form a rectangle.
                        if (activeHandle == 0 || activeHandle == 2) {
                            ((ToolIconHolder) handles.get(1)).offsetX = ((ToolIconHolder) handles.get(2)).offsetX;
                            ((ToolIconHolder) handles.get(1)).offsetY = ((ToolIconHolder) handles.get(0)).offsetY;
                            ((ToolIconHolder) handles.get(3)).offsetX = ((ToolIconHolder) handles.get(0)).offsetX;
                            ((ToolIconHolder) handles.get(3)).offsetY = ((ToolIconHolder) handles.get(2)).offsetY;
                        } else {
                            ((ToolIconHolder) handles.get(0)).offsetX = ((ToolIconHolder) handles.get(3)).offsetX;
                            ((ToolIconHolder) handles.get(0)).offsetY = ((ToolIconHolder) handles.get(1)).offsetY;
                            ((ToolIconHolder) handles.get(2)).offsetX = ((ToolIconHolder) handles.get(1)).offsetX;
                            ((ToolIconHolder) handles.get(2)).offsetY = ((ToolIconHolder) handles.get(3)).offsetY;
                        }
                    } else if (this.lastTouch != null) {
                        // Each axis moves only if every handle stays inside the view. lastTouch
                        // advances only on an axis that moved, so a blocked axis keeps measuring
                        // from the last accepted point. For example, lastTouch.x 500 and x 520
                        // give deltaX 20.
                        int deltaX = x - lastTouch.x;
                        int deltaY = y - lastTouch.y;
                        int boundsX = cornerSize;
                        boolean pass = true;
                        Iterator iterator = handles.iterator();
                        boolean checkX = true;
                        while (true) {
                            if (!iterator.hasNext()) {
                                if (!checkX) {
                                    break;
                                } else {
                                    lastTouch.x = x;
                                    ((ToolIconHolder) handles.get(0)).offsetX += deltaX;
                                    ((ToolIconHolder) handles.get(1)).offsetX += deltaX;
                                    ((ToolIconHolder) handles.get(2)).offsetX += deltaX;
                                    ((ToolIconHolder) handles.get(3)).offsetX += deltaX;
                                    break;
                                }
                            } else {
                                int offsetX = ((ToolIconHolder) iterator.next()).offsetX;
                                if (offsetX + deltaX >= 0 && offsetX + boundsX + deltaX <= this.getWidth()) {
                                    continue;
                                }

                                // One handle that would leave the view cancels the whole
                                // horizontal move; the vertical check below still runs.
                                checkX = false;
                                break;
                            }
                        }
                        int boundsY = cornerSize;
                        Iterator iteratorY = handles.iterator();

                        while (true) {
                            if (iteratorY.hasNext()) {
                                ToolIconHolder handler = (ToolIconHolder) iteratorY.next();
                                int offsetY = handler.offsetY;
                                if (offsetY + deltaY >= 0 && offsetY + boundsY + deltaY <= getHeight()) {
                                    continue;
                                }

                                // One handle out of vertical range cancels the vertical move; the
                                // loop exits at the check below.
                                pass = false;
                            }

                            if (!pass) {
                                break;
                            }

                            lastTouch.y = y;
                            ((ToolIconHolder) this.handles.get(0)).offsetY += deltaY;
                            ((ToolIconHolder) this.handles.get(1)).offsetY += deltaY;
                            ((ToolIconHolder) this.handles.get(2)).offsetY += deltaY;
                            ((ToolIconHolder) this.handles.get(3)).offsetY += deltaY;
                            break;
                        }
                    }
                }
            } else {
                ((ObjectPickerListener) this.listener).setPickerExpanded(false);
            }
        } else {
            ((ObjectPickerListener) this.listener).setPickerExpanded(true);
            // A down event clears the selection and records the touch, so a move with no nearby
            // handle translates the region.
            this.activeHandle = -1;
            this.lastTouch = new Point(x, y);
            Iterator iterator = this.handles.iterator();

            // Selects the first handle whose center lies within cornerSize of the touch point.
            ToolIconHolder handler;
            float offsetX;
            float offsetY;
            // The first handle whose icon center lies within cornerSize of the touch wins, in list
            // order. For example, with cornerSize 60 and a handle at (360, 360), the center is
            // (390, 390); a touch at (420, 400) is 31.6 away and selects it.
            do {
                if (!iterator.hasNext()) {
                    // No handle is near, so activeHandle stays -1 and the next moves translate the
                    // region.
                    this.invalidate();
                    return true;
                }

                handler = (ToolIconHolder) iterator.next();
                float half = this.cornerSize * 0.5F;
                offsetX = handler.offsetX + half - x;
                offsetY = half + handler.offsetY - y;
            } while (!(Math.sqrt(offsetY * offsetY + offsetX * offsetX) < this.cornerSize));

            // type equals the list index that layoutHandles gave each handle, so
            // handles.get(activeHandle) reaches this holder.
            this.activeHandle = handler.type;
        }

        this.invalidate();
        return true;
    }

    /**
     * The next draw uses the new size. Handle positions change only on the next layoutHandles or
     * drag.
     */
    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
    }

    /**
     * Affects drag limits at once, but the handle spacing changes only on the next layoutHandles.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Centers the handles, at the minimum size, in a scan area of the given size.
     */
    public void setScanArea(int width, int height) {
        layoutHandles(width, height);
        invalidate();
    }

    /**
     * onTouchEvent casts this to ObjectPickerListener and calls it on down, move and up. Touch
     * input before a suitable listener is set throws.
     */
    public void setPickerScannerViewListener(PickerScannerListener listener) {
        this.listener = listener;
    }
}
