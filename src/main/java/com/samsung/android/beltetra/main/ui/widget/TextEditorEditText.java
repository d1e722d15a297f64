/*
 * An EditText that keeps its text inside a fixed box by searching for the largest text size that
 * fits, then applying the result as per-line size spans through absoluteSizeController. Size
 * changes, line limits, typeface, style category and each text change all lead into fitText, which
 * reads maxWidth/maxHeight, the padding and the min/max size bounds set by setStyleCategory or
 * setTextSize. The TypefaceItem given to setTextStyle picks the style category and the background
 * drawable, and two of its ids get their own drawing paths: id 5 paints the text with a vertical
 * gradient from colorArray, and id 3 draws an outlined copy over the fill in onDraw. The gradient
 * path reads a flag from the listener given to setTextEditor, cast to TextEditor, and the back-key
 * path hands off to that same object.
 */
package com.samsung.android.beltetra.main.ui.widget;

import a6.SpanProperty;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;


import app.ui.listeners.DeferredActionRunnable;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.spancontroller.TE_AbsoluteSizeSpanController;
import com.samsung.android.beltetra.main.ui.spancontroller.TE_BackgroundColorSpanController;
import com.samsung.android.beltetra.main.ui.spancontroller.TE_ForegroundColorSpanController;
import com.samsung.android.ardrawing.main.ui.view.TextEditor;

import app.ar.drawing.TextStyleListener;

import app.gif.TypefaceItem;

import app.ui.widget.TextEditorInputFilter;
import app.ui.widget.MaxLengthFilter;
import app.ui.widget.TextLineWatcher;

import app.camera.util.SystemUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.presenter.TextEditorPresenter;

public class TextEditorEditText extends EditText {
    /**
     * Inner size from the max height and width minus compound padding, recomputed at the start of
     * each fitText; every accepted fit lies inside it.
     */
    public int availableHeight;
    public int availableWidth;
    public Bitmap bitmap;
    public Canvas bitmapCanvas;
    /**
     * Allocated together with colorArray by setColorArray, always with the same length.
     */
    public int[] bgColorArray;
    public int[] colorArray;
    /**
     * Copy of the last configuration seen, which onConfigurationChanged diffs against.
     */
    public Configuration configuration;
    /**
     * The box the text must fit: origin at 0,0, availableWidth wide and availableHeight high.
     */
    public RectF containerRect;
    public int cornerRadius;
    /**
     * Line count of the last fitting layout; 21, one past the 20-line limit, when no size fitted.
     */
    public int fittedLineCount;
    /**
     * Category 1 stores the chosen pixel size here, category 2 the chosen scale step, which is not
     * a size.
     */
    public float fittedTextSize;
    /**
     * One SpanProperty (size, start, end) per layout line of the last accepted fit; applied as
     * size spans and returned by getSpanProperties.
     */
    public ArrayList<SpanProperty> fittedTextSpans;
    public GradientDrawable gradientBackground;
    public GradientDrawable defaultBackground;
    /**
     * True only while onDraw runs the outline pass; invalidate ignores calls meanwhile, so the
     * colour and paint changes made there don't schedule another draw.
     */
    public boolean inOutline;
    public TE_AbsoluteSizeSpanController absoluteSizeController;
    public TE_BackgroundColorSpanController backgroundColorController;
    public TE_ForegroundColorSpanController foregroundColorController;
    public boolean initialized;
    public TextStyleListener listener;
    public final DeferredActionRunnable sizeUpdater;
    /**
     * Category 2 searches integer scale steps from round(minScale) to round(maxScale); step s
     * means the factor s / round(maxScale).
     */
    public float maxScale;
    public float minScale;
    /**
     * Last limit given to setLines, setMaxLines or setSingleLine, -1 when unset; getMaxLines
     * returns it instead of the superclass value.
     */
    public int maxLines;
    /**
     * Pixel bounds of the size search; setStyleCategory resets both, setTextSize overwrites the
     * upper one.
     */
    public float maxTextSize;
    public float minTextSize;
    /**
     * Paint used only for measuring, so trial sizes never touch the paint that draws; created by
     * the first setTypeface call, and fitText needs it.
     */
    public TextPaint measurePaint;
    /**
     * 1 gives all lines one size, 2 gives each line its own size; with 0, setTextSize goes
     * straight to the superclass and fitText does nothing.
     */
    public int styleCategory;
    public TypefaceItem textStyle;
    public TextWatcher textWatcher;
    public RectF textBounds;
    /**
     * Working spans for the size under test; copied into fittedTextSpans only when that size fits.
     */
    public ArrayList<SpanProperty> spanCandidates;
    /**
     * Scratch colours for the gradient over a background, filled entry for entry by
     * updateTextGradient.
     */
    public int[] tempColorArray;
    /**
     * Last toast of each kind, kept so showToast can cancel it before showing the next.
     */
    public Toast invalidCharToast;
    public Toast lineToast;
    public Toast lengthToast;
    /**
     * Static, so shared by every instance; false only while setText runs.
     */
    public static boolean updatesEnabled = true;
    public boolean isKeyboardOff;

    /**
     * Fields without initialisers keep whatever superclass-constructor callbacks stored in them;
     * fitText stays a no-op until initialized is set at the end, because the overrides it is
     * reached from can run before the fields below exist.
     */
    public TextEditorEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initialized = false;
        this.sizeUpdater = new DeferredActionRunnable(7, this);
        this.textStyle = new TypefaceItem(0, "", Typeface.DEFAULT, 0, 0, 0);
        this.setInputType(655361);
        this.setImeOptions(268435456);
        this.setBreakStrategy(0);
        this.setPrivateImeOptions("gradientField=true;disableEmoticonInput=true;disableVoiceInput=true;disableImage=true;disableLiveMessage=true;disableGifKeyboard=true;disableSticker=true");
        this.setHyphenationFrequency(0);
        this.setTextIsSelectable(true);
        this.maxScale = 50.0f;
        this.minScale = 1.0f;
        // A limit stored by setLines, setMaxLines or setSingleLine while the superclass
        // constructor ran survives here; only 0, meaning nothing was stored, becomes -1.
        if (this.maxLines == 0) {
            this.maxLines = -1;
        }
        this.styleCategory = 1;
        // Category 1 bounds: 1 dp and 20 dp in pixels, e.g. 3 px and 60 px at a density of 3.
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.getResources().getDisplayMetrics());
        this.maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, this.getResources().getDisplayMetrics());
        this.fittedTextSpans = new ArrayList<SpanProperty>();
        this.configuration = new Configuration(this.getResources().getConfiguration());
        this.defaultBackground = new GradientDrawable();
        this.gradientBackground = new GradientDrawable();
        this.containerRect = new RectF();
        this.textBounds = new RectF();
        this.spanCandidates = new ArrayList<SpanProperty>();
        // Needs the two background drawables created just above.
        this.updateTextFieldCornerRadius();
        // The filters run in array order on each edit, so MaxLengthFilter sees input before
        // TextEditorInputFilter.
        final InputFilter[] filters = new InputFilter[2];
        filters[0] = new MaxLengthFilter(this);
        filters[1] = new TextEditorInputFilter(this);
        this.setFilters(filters);
        this.absoluteSizeController = new TE_AbsoluteSizeSpanController(this);
        this.backgroundColorController = new TE_BackgroundColorSpanController(this);
        this.foregroundColorController = new TE_ForegroundColorSpanController(this);
        final TextLineWatcher lineWatcher = new TextLineWatcher(this);
        // The gradient shader depends on whether there is text, so it is rebuilt after each edit.
        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTextGradient();
            }
        };
        // lineWatcher is added first, so it hears each change before textWatcher rebuilds the
        // gradient.
        this.addTextChangedListener(lineWatcher);
        this.addTextChangedListener(this.textWatcher);
        // From here on fitText and the size and line overrides do real work.
        this.initialized = true;
    }

    /**
     * Cancels the previous toast if there is one, shows a new one and returns it; the caller
     * stores the result to pass back next time, so messages replace each other instead of
     * queueing.
     */
    public static Toast showToast(final Context context, final Toast toast, final String s) {
        if (toast != null) {
            toast.cancel();
        }
        final Toast newToast = Toast.makeText(context, s, 0);
        newToast.show();
        return newToast;
    }

    /**
     * Applies the largest size that fits as spans plus the base text size; before construction
     * ends, or with no width available, it returns and leaves the previous fit in place.
     */
    public final void fitText() {
        if (this.initialized) {
            // The box comes from getMaxHeight and getMaxWidth, not from the current view size, so
            // the fit does not depend on the last measurement.
            this.availableHeight = this.getMaxHeight() - this.getCompoundPaddingTop() - this.getCompoundPaddingBottom();
            this.availableWidth = this.getMaxWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
            if (this.availableWidth <= 0) {
                return;
            }
            // Both rectangles sit at the origin, so contains compares sizes only.
            this.containerRect.offsetTo(0.0f, 0.0f);
            final RectF containerRect = this.containerRect;
            containerRect.right = containerRect.left + this.availableWidth;
            containerRect.bottom = containerRect.top + this.availableHeight;
            final int styleCategory = this.styleCategory;
            if (styleCategory == 1) {
                // Binary search for the largest text size whose layout fits into the container
                int low = Math.round(this.minTextSize);
                // Integer pixel sizes: with bounds of 3 and 60 px the first trial is 31, then 46
                // if 31 fits or 16 if not, about six layouts in all.
                int high = Math.round(this.maxTextSize);
                // Reset to the no-fit marker before each search.
                this.fittedLineCount = 21;
                // If no size fits, the minimum size is used anyway.
                int bestSize = low;
                while (low <= high) {
                    // + binds tighter than >>>, so this is (low + high) >>> 1, the midpoint.
                    final int mid = low + high >>> 1;
                    this.textBounds.offsetTo(0.0f, 0.0f);
                    this.measurePaint.setTextSize((float) mid);
                    final String text = this.getText().toString();
                    // The whole text wrapped at availableWidth with the view's own line spacing
                    // and font padding.
                    final StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), this.measurePaint, this.availableWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(this.getLineSpacingExtra(), this.getLineSpacingMultiplier()).setIncludePad(true).build();
                    int lineCount;
                    // More than 20 lines rejects the size without measuring further.
                    if (layout.getLineCount() <= 20) {
                        this.spanCandidates.clear();
                        final RectF textBounds = this.textBounds;
                        // Text bounds are the layout height by the widest line's width.
                        textBounds.bottom = textBounds.top + layout.getHeight();
                        int width = -1;
                        for (int k = 0; k < layout.getLineCount(); ++k) {
                            // Every line gets a span of the trial size over its character range.
                            this.spanCandidates.add(new SpanProperty(mid, layout.getLineStart(k), layout.getLineEnd(k)));
                            if (width < layout.getLineWidth(k)) {
                                width = (int) layout.getLineWidth(k);
                            }
                        }
                        final RectF textBounds2 = this.textBounds;
                        textBounds2.right = textBounds2.left + (float) width;
                        // Fits only if both the height and the widest line lie inside the
                        // container.
                        if (!containerRect.contains(textBounds2)) {
                            lineCount = -1;
                        }
                        else {
                            lineCount = layout.getLineCount();
                        }
                    } else {
                        lineCount = -1;
                    }
                    // On a fit, keep the spans and try larger; otherwise try smaller.
                    if (lineCount >= 0) {
                        this.fittedLineCount = lineCount;
                        low = mid + 1;
                        this.fittedTextSpans.clear();
                        this.fittedTextSpans.addAll(this.spanCandidates);
                        bestSize = mid;
                    } else {
                        high = mid - 1;
                    }
                }
                this.fittedTextSize = bestSize;
                // Existing size spans over the whole text are removed first, so spans from an
                // earlier fit never stack with the new ones.
                this.absoluteSizeController.removeAllSpans(0, this.length());
                this.absoluteSizeController.applyAllSpans(this.fittedTextSpans);
                // super.setTextSize skips this class's override, which would otherwise take the
                // size as a new maximum and call fitText again.
                super.setTextSize(0, this.fittedTextSize);
            } else if (styleCategory == 2) {
                // Binary search for the largest scale; each line then gets its own largest fitting size
                int low = Math.round(this.minScale);
                // Steps run from round(minScale) to this value; with 1 and 50, step 25 means a
                // factor of 0.5.
                final int maxScaleValue = Math.round(this.maxScale);
                this.fittedTextSpans.clear();
                // Fallback kept when no step fits: one span over the whole text at round(minScale
                // * minTextSize / maxScale), e.g. round(1 * 42 / 50) = 1 px for a 42 px minimum.
                this.fittedTextSpans.add(new SpanProperty(Math.round(this.minScale * this.minTextSize / this.maxScale), 0, this.length()));
                this.fittedLineCount = 21;
                int bestScale = low;
                int high = maxScaleValue;
                while (low <= high) {
                    final int mid = low + high >>> 1;
                    final float scale = (float) mid / maxScaleValue;
                    // Base size for the step, e.g. 42 px at 0.5 gives 21 px; the text is wrapped
                    // once at this size, and each line then grows on its own without being wrapped
                    // again.
                    final int baseSize = Math.round(this.minTextSize * scale);
                    this.measurePaint.setTextSize((float) baseSize);
                    final StaticLayout layout = StaticLayout.Builder.obtain(this.getText().toString(), 0, this.length(), this.measurePaint, this.availableWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(this.getLineSpacingExtra(), this.getLineSpacingMultiplier()).setIncludePad(true).build();
                    int lineCount;
                    if (layout.getLineCount() <= 20) {
                        this.spanCandidates.clear();
                        for (int l = 0; l < layout.getLineCount(); ++l) {
                            // Each line starts at the base size; the loop below replaces the value
                            // with that line's own result.
                            this.spanCandidates.add(new SpanProperty(baseSize, layout.getLineStart(l), layout.getLineEnd(l)));
                        }
                        int totalHeight = 0;
                        for (final SpanProperty spanProperty : this.spanCandidates) {
                            // A line may grow up to maxTextSize times the same factor, e.g. 60 px
                            // at 0.5 gives 30, so this line's search runs from 21 to 30.
                            int sizeHigh = Math.round(this.maxTextSize * scale);
                            final String lineText = this.getText().subSequence(spanProperty.start, spanProperty.end).toString();
                            // If even the base size is too wide, the line keeps the base size and
                            // adds 0 to the total height.
                            int lineSize = baseSize;
                            int sizeLow = lineSize;
                            int lineHeight = 0;
                            while (sizeLow <= sizeHigh) {
                                final int sizeMid = sizeLow + sizeHigh >>> 1;
                                this.measurePaint.setTextSize((float) sizeMid);
                                int height;
                                // A size fits the line when its measured width, rounded up, is
                                // within availableWidth; its height is then the font's
                                // top-to-bottom extent times the line-spacing multiplier, plus the
                                // extra spacing.
                                if (Math.ceil((double) this.measurePaint.measureText(lineText)) <= this.availableWidth) {
                                    final float fontHeight = this.measurePaint.getFontMetrics().bottom - this.measurePaint.getFontMetrics().top;
                                    final float spacedHeight = this.getLineSpacingMultiplier() * fontHeight;
                                    height = Math.round(this.getLineSpacingExtra() + spacedHeight);
                                }
                                else {
                                    height = -1;
                                }
                                if (height >= 0) {
                                    sizeLow = sizeMid + 1;
                                    lineSize = sizeMid;
                                    lineHeight = height;
                                }
                                else {
                                    sizeHigh = sizeMid - 1;
                                }
                            }
                            // Writes into the candidate span in place, so spanCandidates ends up
                            // holding the per-line sizes.
                            spanProperty.value = lineSize;
                            totalHeight += lineHeight;
                            // Stops as soon as the summed line heights exceed availableHeight; -1
                            // marks the whole step as failing.
                            if (totalHeight > this.availableHeight) {
                                totalHeight = -1;
                                break;
                            }
                        }
                        if (totalHeight != -1) {
                            lineCount = layout.getLineCount();
                        }
                        else {
                            lineCount = -1;
                        }
                    } else {
                        lineCount = -1;
                    }
                    if (lineCount >= 0) {
                        this.fittedLineCount = lineCount;
                        low = mid + 1;
                        this.fittedTextSpans.clear();
                        this.fittedTextSpans.addAll(this.spanCandidates);
                        bestScale = mid;
                    } else {
                        high = mid - 1;
                    }
                }
                // Here the stored value is the scale step, not a pixel size.
                this.fittedTextSize = bestScale;
                this.absoluteSizeController.removeAllSpans(0, this.length());
                this.absoluteSizeController.applyAllSpans(this.fittedTextSpans);
                // With no spans the base size is derived from the step; otherwise the view's base
                // size is the last line's fitted size.
                if (this.fittedTextSpans.isEmpty()) {
                    super.setTextSize(0, this.fittedTextSize * this.minTextSize / this.maxScale);
                }
                else {
                    super.setTextSize(0, this.fittedTextSpans.get(this.fittedTextSpans.size() - 1).value);
                }
            }
        }
    }

    /**
     * Returns n unchanged when b is false or the style is named Stroke; otherwise -16777216 when n
     * is -1 or its luminance exceeds 0.9, and -1 for every other colour.
     */
    public final int resolveTextColor(final int n, final boolean b) {
        final boolean isStroke = "Stroke".equals(this.textStyle.name);
        if (!b || isStroke) {
            return n;
        }
        if (n == -1 || Color.luminance(n) > 0.9) {
            return -16777216;
        }
        return -1;
    }

    /**
     * Reads the corner-radius dimension and applies it to both background drawables; the
     * constructor calls it, and so does onConfigurationChanged when the 0x1000 bit changes, so the
     * radius follows the current resources.
     */
    public final void updateTextFieldCornerRadius() {
        this.cornerRadius = this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_text_corner_radius);
        this.defaultBackground.setCornerRadius((float)this.cornerRadius);
        this.gradientBackground.setCornerRadius((float)this.cornerRadius);
    }

    /**
     * Each call starts from zero stroke width and no shader, so any style other than id 5, empty
     * text or a missing colorArray draws plain text; it runs after each edit, on size changes and
     * from setTextStyle.
     */
    public final void updateTextGradient() {
        this.getPaint().setStrokeWidth(0.0f);
        this.getPaint().setShader((Shader)null);
        if (this.textStyle.id == 5 && !TextUtils.isEmpty((CharSequence)this.getText()) && this.colorArray != null) {
            int[] array;
            // Casts the listener, so with style id 5, non-empty text and a colour array,
            // setTextEditor must have been given a TextEditor.
            if (((TextEditor) listener).bgEnabled) {
                // bgColorArray holds the background's own colours, so over it the text takes the
                // contrast colour of the last base colour, as TextEditor.setEditTextBackground
                // computes it into tempColorArray.
                for (int i = 0; i < colorArray.length; ++i) {
                    // Every entry gets the same colour, so the gradient over a background is one
                    // flat colour; e.g. a pale last colour, luminance above 0.5, fills the array
                    // with black.
                    tempColorArray[i] = getTextColor(colorArray[colorArray.length - 1], true);
                }
                array = tempColorArray;
            } else {
                array = colorArray;
            }
            // Runs from the top to the height of the text area inside the compound padding, e.g.
            // 300 px measured minus 20 px at top and bottom spans 0 to 260; CLAMP continues the
            // end colours beyond that.
            this.getPaint().setShader((Shader)new LinearGradient(0.0f, 0.0f, 0.0f, (float)(this.getMeasuredHeight() - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop()), array, (float[])null, Shader.TileMode.CLAMP));
        }
    }

    /**
     * The text colour for a base colour: the colour itself without a background, and black or
     * white, whichever reads better, over a background of that colour.
     */
    public int getTextColor(int color, boolean withBackground) {
        if (!withBackground) {
            return color;
        }
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public int[] getColorArray() {
        return this.colorArray;
    }

    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    /**
     * Returns the live list, which each fitText empties and refills in place.
     */
    public List<SpanProperty> getSpanProperties() {
        return this.fittedTextSpans;
    }

    public TypefaceItem getTextStyle() {
        return this.textStyle;
    }

    @Override
    public final void invalidate() {
        if (this.inOutline) {
            return;
        }
        super.invalidate();
    }

    @Override
    public final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a change in the 0x1000 bit re-reads the corner radius; the stored copy is updated
        // in every case, so the next diff compares against the latest configuration.
        if ((configuration.diff(this.configuration) & 0x1000) != 0x0) {
            this.updateTextFieldCornerRadius();
        }
        this.configuration.setTo(configuration);
    }

    /**
     * Style id 3 draws twice: the normal fill onto the canvas, then a stroked pass in
     * colorArray[1] into an offscreen bitmap drawn over it at 0,0; that path needs colorArray with
     * at least two entries, and other styles draw normally.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        int textNative = textStyle.id;
        int width;
        // textNative holds the style id here, then the bitmap height, then the outline colour.
        if (textNative == 3) {
            inOutline = true;
            width = canvas.getWidth();
            // Bitmap height is the max height when it is positive and below the canvas's bitmap
            // limit; otherwise it is the limit itself.
            if (getMaxHeight() <= 0 || getMaxHeight() >= canvas.getMaximumBitmapHeight()) {
                textNative = canvas.getMaximumBitmapHeight();
            } else {
                textNative = getMaxHeight();
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, textNative, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
            } else if (bitmapCanvas.getWidth() != width || bitmapCanvas.getHeight() != textNative) {
                bitmap.recycle();
                bitmap = Bitmap.createBitmap(width, textNative, Bitmap.Config.ARGB_8888);
                bitmapCanvas.setBitmap(bitmap);
            }
            super.onDraw(canvas);
            int color = colorArray[0];
            // Cleared to transparent each frame so the previous outline does not remain.
            bitmap.eraseColor(0);
            float width2 = getResources().getDimension(R.dimen.font_style_text_outline_width);
            textNative = colorArray[1];
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width2);
            setTextColor(textNative);
            super.onDraw(bitmapCanvas);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
            // Restores colorArray[0] and FILL, so the paint is back to its normal state for the
            // next frame.
            setTextColor(color);
            paint.setStyle(Paint.Style.FILL);
            inOutline = false;
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Only key code 4 with action 1 is taken over: the superclass still sees it, then the keyboard
     * is hidden if it shows and isKeyboardOff is false, else the presenter's onBackPressed runs;
     * the event counts as handled even with no listener.
     */
    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (keyCode != 4 || event.getAction() != 1) {
            return super.onKeyPreIme(keyCode, event);
        }
        else {
            super.onKeyPreIme(keyCode, event);
            if (listener != null) {
                final TextEditor editor = (TextEditor) listener;
                Log.d("TextEditor", "onBackKeyPreIme");
                if (!this.isKeyboardOff && SystemUtil.isInputMethodShown(editor.getContext())) {
                    editor.hideKeyboard();
                } else {
                    ((TextEditorPresenter) editor.presenter).onBackPressed();
                }
            }
            return true;
        }
    }

    @Override
    public final void onSelectionChanged(final int n, final int n2) {
        super.onSelectionChanged(n, n2);
    }

    /**
     * A real size change posts sizeUpdater to run later on the UI thread rather than inside
     * layout; the gradient is rebuilt on every call because its height comes from the measured
     * height.
     */
    @Override
    public final void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        super.onSizeChanged(n, n2, n3, n4);
        if (n != n3 || n2 != n4) {
            this.post(this.sizeUpdater);
        }
        this.updateTextGradient();
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        super.onTextChanged(charSequence, n, n2, n3);
        if (this.listener != null) {
            // The done button is enabled when the trimmed text is non-empty, counted in bytes of
            // the default charset.
            this.listener.setTextDoneButtonEnabled(this.getText().toString().trim().getBytes(Charset.defaultCharset()).length > 0);
        }
        // Texts over 100 characters skip refitting and keep the last fit.
        if (this.length() <= 100) {
            this.fitText();
        }
    }

    /**
     * Copies the values, so later changes to the caller's array don't reach drawing; the three
     * arrays are reallocated together only when the length changes, which keeps them the same
     * length.
     */
    public void setColorArray(final int[] colorArray) {
        if (this.colorArray == null || this.colorArray.length != colorArray.length) {
            this.colorArray = new int[colorArray.length];
            this.tempColorArray = new int[colorArray.length];
            this.bgColorArray = new int[colorArray.length];
        }
        System.arraycopy(colorArray, 0, this.colorArray, 0, colorArray.length);
    }

    @Override
    public void setLines(final int maxLines) {
        super.setLines(maxLines);
        this.maxLines = maxLines;
        this.fitText();
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        this.fitText();
    }

    @Override
    public void setMaxWidth(final int n) {
        super.setMaxWidth(n);
    }

    @Override
    public final void setSingleLine() {
        super.setSingleLine();
        this.maxLines = 1;
        this.fitText();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        // false stores -1, the unset value.
        this.maxLines = (singleLine ? 1 : -1);
        this.fitText();
    }

    /**
     * Category 1 searches 1 to 20 dp and category 2 14 to 20 dp, while other values keep the
     * previous bounds; the bounds are reset on every call, but a refit happens only when the
     * category changes.
     */
    public void setStyleCategory(final int styleCategory) {
        final int styleCategory2 = this.styleCategory;
        this.styleCategory = styleCategory;
        if (this.styleCategory == 1) {
            this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.getResources().getDisplayMetrics());
            this.maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, this.getResources().getDisplayMetrics());
        } else if (this.styleCategory == 2) {
            this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, this.getResources().getDisplayMetrics());
            this.maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, this.getResources().getDisplayMetrics());
        }
        if (styleCategory2 != styleCategory) {
            fitText();
        }
    }

    @Override
    public final void setText(final CharSequence text, final BufferType bufferType) {
        TextEditorEditText.updatesEnabled = false;
        super.setText(text, bufferType);
        TextEditorEditText.updatesEnabled = true;
    }

    public void setTextEditor(final TextStyleListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTextSize(final float size) {
        if (this.styleCategory == 0) {
            super.setTextSize(size);
        } else {
            this.maxTextSize = size;
            this.fitText();
        }
    }

    @Override
    public final void setTextSize(final int unit, final float size) {
        if (this.styleCategory == 0) {
            super.setTextSize(unit, size);
        } else {
            final Context context = this.getContext();
            // Converts to pixels with the view's display metrics, or the system's when there is no
            // context.
            this.maxTextSize = TypedValue.applyDimension(unit, size, (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics());
            this.fitText();
        }
    }

    /**
     * textStyle is stored first because fitText and updateTextGradient, reached from the calls
     * below, read it; id 5 gets the gradient background, id 3 none, any other id the default one.
     */
    public void setTextStyle(final TypefaceItem textStyle) {
        this.textStyle = textStyle;
        // textStyle.weight is used as the style category. setTypeface refits, and setStyleCategory
        // refits when the category changes.
        this.setTypeface(textStyle.typeface);
        this.setStyleCategory(textStyle.weight);
        if (textStyle.id == 5) {
            this.setBackground((android.graphics.drawable.Drawable)this.gradientBackground);
        }
        else if (textStyle.id == 3) {
            this.setBackground((android.graphics.drawable.Drawable)null);
        }
        else {
            this.setBackground((android.graphics.drawable.Drawable)this.defaultBackground);
        }
        this.updateTextGradient();
    }

    @Override
    public void setTypeface(final Typeface typeface) {
        if (this.measurePaint == null) {
            this.measurePaint = new TextPaint(this.getPaint());
        }
        this.measurePaint.setTypeface(typeface);
        super.setTypeface(typeface);
        this.fitText();
    }
}
