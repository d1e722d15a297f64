/*
 * Converts picture data between file and buffer form inside the node graph: an ImageFile arriving
 * on the picture-file input port is copied into a newly allocated ImageBuffer, and an ImageBuffer
 * arriving on the picture input port is written into an ImageFile the caller supplies. Callers
 * call setPortType to pair an input port type with an output port type, then call setOutputObj
 * with that output type when an output object is needed. One OutputConfiguration is shared by an
 * input-keyed map and an output-keyed map, so an object set by output type is found when
 * processing by input type. Every failed conversion shown here logs, calls onError and returns
 * null.
 */
package com.samsung.android.camera.core2.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConverterNode extends Node {

    private static final CLog.Tag CONVERTER_TAG = new CLog.Tag("ConverterNode");

    /**
     * ConverterNode Callback.
     */
    public interface NodeCallback {
        /**
         * default error callback.
         */
        void onError();
    }

    /**
     * Notified once for each conversion that returns null because a check or a caught exception
     * failed.
     */
    private final NodeCallback mNodeCallback;
    /**
     * Keyed by input port type; both processConvert overloads look up their configuration here,
     * and it holds the same OutputConfiguration instances as mOutputPortTypeMap.
     */
    private final Map<PortType, OutputConfiguration> mInputPortTypeMap = new ConcurrentHashMap<>();
    /**
     * Keyed by output port type and read only by setOutputObj, to find the configuration that
     * setPortType created.
     */
    private final Map<PortType, OutputConfiguration> mOutputPortTypeMap = new ConcurrentHashMap<>();

    /**
     * To setting converter Information, must call setPortType first and setOutputObj using Node.PortType after that.
     *
     * @param callback node's callback that informs errors.
     */
    public ConverterNode(@NonNull NodeCallback callback) {
        super(280, CONVERTER_TAG, false);

        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;

        // Both picture input ports route to the matching processConvert overload, and their
        // needProcess answers with needProcessPicture from the base node.
        INPUTPORT_PICTURE_FILE.setCoreInterface(new CoreInterface<ImageFile>() {
            @Nullable
            @Override
            public Object process(@NonNull ImageFile input, @NonNull ExtraBundle extra) {
                return processConvert(input, extra);
            }

            @Override
            public boolean needProcess() {
                return ConverterNode.this.needProcessPicture();
            }
        });
        INPUTPORT_PICTURE_FILE.connectOutputPort(null);

        INPUTPORT_PICTURE.setCoreInterface(new CoreInterface<ImageBuffer>() {
            @Nullable
            @Override
            public Object process(@NonNull ImageBuffer input, @NonNull ExtraBundle extra) {
                return processConvert(input, extra);
            }

            @Override
            public boolean needProcess() {
                return ConverterNode.this.needProcessPicture();
            }
        });
        INPUTPORT_PICTURE.connectOutputPort(null);
    }

    @Nullable
    public Object processConvert(@NonNull ImageFile input, @NonNull ExtraBundle extra) {
        CLog.i(CONVERTER_TAG, "processConvert");

        OutputConfiguration converterConfiguration = mInputPortTypeMap.get(PORT_TYPE_PICTURE_FILE);
        if (converterConfiguration == null) {
            CLog.e(CONVERTER_TAG, "processConvert fail - can't find converterConfiguration for %s", PORT_TYPE_PICTURE_FILE);
            mNodeCallback.onError();
            return null;
        }

        // File input can only be converted to ImageBuffer; any other configured output type falls
        // through to the unsupported branch below.
        if (ImageBuffer.class.equals(OutputConfiguration.getOutputType(converterConfiguration).getType())) {
            try {
                long realSize = input.length();
                // A zero-length file, for example, stops here before any allocation; otherwise the
                // long length is cast to int for the buffer size.
                if (realSize <  1) {
                    CLog.e(CONVERTER_TAG, "processConvert fail - picture file size(%d) is invalid", realSize);
                    mNodeCallback.onError();
                    return null;
                }

                BufferBase buffer = ImageBuffer.allocate((int) realSize, input.getImageInfo());
                // The whole file content is copied into the buffer, which is then rewound so a
                // reader of the output buffer starts at its beginning rather than where put left
                // off.
                buffer.put(input);
                buffer.rewind();

                // The output port is chosen by the configured output type, so the buffer goes out
                // on whichever port setPortType paired with the picture-file input.
                return set(getOutputPort(OutputConfiguration.getOutputType(converterConfiguration)), buffer, extra);
            } catch (IllegalArgumentException | InvalidOperationException e) {
                CLog.e(CONVERTER_TAG, "processConvert fail - " + e);
                mNodeCallback.onError();
                return null;
            }
        } else {
            CLog.e(CONVERTER_TAG, "processConvert fail - converting to %s is not supported yet",
                    OutputConfiguration.getOutputType(converterConfiguration).getType());
            mNodeCallback.onError();
            return null;
        }
    }

    @Nullable
    public Object processConvert(@NonNull ImageBuffer input, @NonNull ExtraBundle extra) {
        CLog.i(CONVERTER_TAG, "processConvert");

        OutputConfiguration converterConfiguration = mInputPortTypeMap.get(PORT_TYPE_PICTURE);
        if (converterConfiguration == null) {
            CLog.e(CONVERTER_TAG, "processConvert fail - can't find converterConfiguration for %s", PORT_TYPE_PICTURE);
            mNodeCallback.onError();
            return null;
        }

        // Buffer input can only be converted to ImageFile, and that file must already have been
        // supplied through setOutputObj.
        if (ImageFile.class.equals(OutputConfiguration.getOutputType(converterConfiguration).getType())) {
            // instanceof also rejects a null outputObj, which is its value until setOutputObj is
            // called for this output type.
            if (!(OutputConfiguration.getOutputObj(converterConfiguration) instanceof ImageFile)) {
                CLog.e(CONVERTER_TAG, "processConvert fail - outputObj(%s) is not compatible with %s",
                        OutputConfiguration.getOutputObj(converterConfiguration), ImageFile.class);
                mNodeCallback.onError();
                return null;
            }

            try {
                ImageFile outFile = (ImageFile) OutputConfiguration.getOutputObj(converterConfiguration);
                // outFile is handed to input.getAndUpdateImageInfo, and that same file object is
                // then sent on the output port; no new file is created here.
                input.getAndUpdateImageInfo(outFile);
                return set(getOutputPort(OutputConfiguration.getOutputType(converterConfiguration)), outFile, extra);
            } catch (IllegalArgumentException | InvalidOperationException e) {
                CLog.e(CONVERTER_TAG, "processConvert fail - " + e);
                mNodeCallback.onError();
                return null;
            }
        } else {
            CLog.e(CONVERTER_TAG, "processConvert fail - converting to %s is not supported yet",
                    OutputConfiguration.getOutputType(converterConfiguration).getType());
            mNodeCallback.onError();
            return null;
        }
    }

    /**
     * To setting outputObj, use this method.
     *
     * @param outputType port type that have output object to using.
     * @param outputObj output object to using.
     * @param <T> outputType.getType() and outputObj type.
     */
    @SuppressWarnings("unchecked")
    public <T> void setOutputObj(@NonNull PortType<T> outputType, @NonNull T outputObj) {
        CLog.v(CONVERTER_TAG, "setOutputObj - outputType %s, outputObj %s", outputType, outputObj);

        ConditionChecker.checkNotNull(outputType, "outputType");
        ConditionChecker.checkNotNull(outputObj, "outputObj");

        // Found only if setPortType registered this output type earlier; otherwise an
        // InvalidOperationException is thrown, so setPortType must come first.
        OutputConfiguration outputConfiguration = mOutputPortTypeMap.get(outputType);
        if (outputConfiguration == null) {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "setOutputObj fail - can't find outputConfiguration for %s", outputType));
        }
        // Stores the object in the shared configuration, so a later processConvert for the paired
        // input type sees it.
        OutputConfiguration.setOutputObj(outputConfiguration, outputObj);
    }

    /**
     * To setting port type, use this method.
     *
     * @param inputPortType     input port type.
     * @param outputPortType    output port type that have output object to using converting.
     * @param <T>               outputType.getType() and outputObj type.
     */
    public <T> void setPortType(@NonNull PortType inputPortType, @NonNull PortType<T> outputPortType) {
        CLog.v(CONVERTER_TAG, "setPortType - inputType %s, outputType %s", inputPortType, outputPortType);

        ConditionChecker.checkNotNull(inputPortType, "inputType");
        ConditionChecker.checkNotNull(outputPortType, "outputType");

        // Each call builds a fresh configuration with no output object, so repeating it for a pair
        // discards any object set before.
        OutputConfiguration<T> outputConfiguration = new OutputConfiguration<>(outputPortType);
        // put replaces an earlier entry for the same key; if two input types are paired with one
        // output type, setOutputObj reaches only the configuration from the latest call.
        mInputPortTypeMap.put(inputPortType, outputConfiguration);
        mOutputPortTypeMap.put(outputPortType, outputConfiguration);
    }

    /**
     * Pairs an output port type with the object to emit on it; outputObj stays null until
     * setOutputObj assigns it.
     */
    public static class OutputConfiguration<T> {
        private final PortType<T> outputType;
        private T outputObj;

        private OutputConfiguration(@NonNull PortType<T> outputType) {
            this.outputType = outputType;
        }

        /**
         * Static accessors take a raw OutputConfiguration, so code holding the maps' raw values
         * can read the fields without a type parameter.
         */
        public static PortType getOutputType(@NonNull OutputConfiguration outputConfiguration) {
            return outputConfiguration.outputType;
        }

        public static Object getOutputObj(@NonNull OutputConfiguration outputConfiguration) {
            return outputConfiguration.outputObj;
        }

        @SuppressWarnings("unchecked")
        public static void setOutputObj(@NonNull OutputConfiguration outputConfiguration, Object outputObj) {
            outputConfiguration.setOutputObj(outputObj);
        }

        private void setOutputObj(@NonNull T outputObj) {
            this.outputObj = outputObj;
        }
    }
}
