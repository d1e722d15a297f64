/*
 * Resolves which feature version backs each node feature group and answers lookups against that
 * table. The table starts with one default version for each of five groups. When the singleton map
 * is built, it starts a background load that reads a comma-separated vendor library list from
 * floating feature config and replaces defaults or adds groups for each entry it recognizes. Every
 * public query streams or reads that one map, and the map's private accessors call join() before
 * reading it. getDummyNodeClass is the exception and never touches the map.
 */
package com.samsung.android.camera.core2.node;

import app.ar.drawing.CaptureStrings;

import com.samsung.android.camera.core2.node.NodeFeature.NodeFeatureGroup;
import com.samsung.android.camera.core2.node.NodeFeature.NodeFeatureVersion;
import com.samsung.android.camera.core2.node.NodeFeature.Property;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainKeyContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicLoader;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeFeatureUtil {
    /**
     * The single shared table. Creating it when the class initializes starts the vendor library
     * load, so the first query may wait in join() for that load to finish.
     */
    private static final NodeFeatureInfoMap NODE_FEATURE_INFO_MAP = new NodeFeatureInfoMap();

    private NodeFeatureUtil() {
        // Empty
    }

    /**
     * Scans entries in enum key order and returns the info of the first one whose version's target
     * class equals the argument. It returns null if no entry matches.
     */
    public static NodeFeatureInfo getNodeFeatureInfo(final Class<?> baseNodeClass) {
        return NodeFeatureInfoMap.entrySetOf(NODE_FEATURE_INFO_MAP).stream()
                .map(Map.Entry::getValue)
                .filter(nodeFeatureInfo -> hasTargetNodeClass(baseNodeClass, nodeFeatureInfo))
                .findFirst()
                .orElse(null);
    }

    public static NodeFeatureInfo getNodeFeatureInfo(NodeFeatureGroup nodeFeatureGroup) {
        return NodeFeatureInfoMap.findNodeFeatureInfo(NODE_FEATURE_INFO_MAP, nodeFeatureGroup);
    }

    /**
     * Uses only the group enum's own base-class lookup, not the loaded table, so it answers the
     * same whether or not a vendor entry was registered. It returns null when no group has this
     * base class.
     */
    public static Class<?> getDummyNodeClass(final Class<?> baseNodeClass) {
        return Optional.ofNullable(NodeFeatureGroup.find(baseNodeClass))
                .map(NodeFeatureUtil::getGroupDummyNodeClass)
                .orElse(null);
    }

    /**
     * Matches on the group key's base node class and returns the target class of the version
     * currently mapped to that group. A vendor entry loaded for the group therefore changes the
     * answer. It returns null when no group matches.
     */
    public static Class<?> getTargetNodeClass(Class<?> baseNodeClass) {
        return NodeFeatureInfoMap.entrySetOf(NODE_FEATURE_INFO_MAP).stream()
                .filter(entry -> matchesBaseNodeClass(baseNodeClass, entry))
                .findFirst()
                .map(NodeFeatureUtil::getEntryTargetNodeClass)
                .orElse(null);
    }

    /**
     * Returns false both when the chain id has no group and when the group has no entry in the
     * table.
     */
    public static boolean isSupportIncompleteMerge(int nodeChainId) {
        NodeFeatureGroup nodeFeatureGroup = NodeChainKeyContainer.getNodeFeatureGroup(nodeChainId);
        if (nodeFeatureGroup == null) {
            return false;
        }

        return isSupportProperty(nodeFeatureGroup, Property.SUPPORT_INCOMPLETE_MERGE);
    }

    public static boolean isSupportNodeFeature(NodeFeatureGroup nodeFeatureGroup) {
        return NodeFeatureInfoMap.containsNodeFeature(NODE_FEATURE_INFO_MAP, nodeFeatureGroup);
    }

    /**
     * Looks up the group's current version and checks its property list. A group missing from the
     * table yields false rather than an exception.
     */
    public static boolean isSupportProperty(NodeFeatureGroup nodeFeatureGroup, Property property) {
        return NodeFeatureInfoMap.entrySetOf(NODE_FEATURE_INFO_MAP).stream()
                .filter(entry -> matchesGroupEntry(nodeFeatureGroup, entry))
                .findFirst()
                .map(NodeFeatureUtil::getEntryPropertyList)
                .map(list -> containsProperty(property, list))
                .orElse(false);
    }

    /**
     * Pairs a resolved feature version with the numeric version parsed from the vendor string.
     * Default table entries carry 0.0.
     */
    public static class NodeFeatureInfo {
        public final NodeFeatureVersion nodeFeatureVersion;
        public final int majorVersion;
        public final int minorVersion;

        private NodeFeatureInfo(NodeFeatureVersion nodeFeatureVersion) {
            this(nodeFeatureVersion, 0, 0);
        }

        private NodeFeatureInfo(NodeFeatureVersion nodeFeatureVersion, int majorVersion, int minorVersion) {
            this.nodeFeatureVersion = nodeFeatureVersion;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }

        @Override
        public String toString() {
            // Uses a fixed locale so the %d fields always format with ASCII digits, whatever the
            // device locale is.
            return String.format(Locale.UK,
                    "NodeFeatureInfo{nodeFeatureVersion=%s, majorVersion=%d, minorVersion=%d}",
                    this.nodeFeatureVersion, this.majorVersion, this.minorVersion);
        }
    }

    /**
     * The stream helpers below take raw Map.Entry and cast the key or value. They work only on
     * entries of the feature table, and any other entry type throws ClassCastException.
     */
    public static boolean matchesGroupEntry(NodeFeatureGroup nodeFeatureGroup, Map.Entry entry) {
        return ((NodeFeatureGroup) entry.getKey()).equals(nodeFeatureGroup);
    }

    public static boolean hasTargetNodeClass(Class cls, NodeFeatureInfo nodeFeatureInfo) {
        return nodeFeatureInfo.nodeFeatureVersion.targetNodeClass.equals(cls);
    }

    public static Boolean containsProperty(Property property, List<Property> list) {
        return list.contains(property);
    }

    public static List<Property> getEntryPropertyList(Map.Entry entry) {
        return ((NodeFeatureInfo) entry.getValue()).nodeFeatureVersion.propertyList;
    }

    public static boolean matchesBaseNodeClass(Class cls, Map.Entry entry) {
        return ((NodeFeatureGroup) entry.getKey()).baseNodeClass.equals(cls);
    }

    public static Class getEntryTargetNodeClass(Map.Entry entry) {
        return ((NodeFeatureInfo) entry.getValue()).nodeFeatureVersion.targetNodeClass;
    }

    public static Class getGroupDummyNodeClass(NodeFeatureGroup nodeFeatureGroup) {
        return nodeFeatureGroup.dummyNodeClass;
    }

    /**
     * Holds the group-to-info table and fills it through DynamicLoader. The constructor calls
     * loadAsync(), DynamicLoader then runs doLoad(), and each private reader calls join() first.
     */
    public static class NodeFeatureInfoMap extends DynamicLoader {

        private static final String VENDOR_LIB_INFO_NAME = "SEC_FLOATING_FEATURE_CAMERA_CONFIG_VENDOR_LIB_INFO";
        private static final String VENDOR_LIB_INFO_SEPARATOR = ",";

        private static final String MATCHER_NAME_LIB_NAME = "libName";
        private static final String MATCHER_NAME_LIB_VENDOR = "libVendor";
        private static final String MATCHER_NAME_LIB_VERSION_NAME = "libVersionName";
        private static final String MATCHER_NAME_LIB_MAJOR_VERSION = "majorVersion";
        private static final String MATCHER_NAME_LIB_MINOR_VERSION = "minorVersion";

        /**
         * Parses one vendor entry. Example: "LIB.VENDOR.ver3_1" gives libName LIB, libVendor
         * VENDOR, libVersionName "ver", major 3 and minor 1. The "_minor" part is optional, and
         * minor stays 0 without it. Greedy \S+ lets extra dots fall into libName. Because
         * matches() is used, an entry with spaces around it does not match.
         */
        private static final String VENDOR_LIB_INFO_REGEX =
                "(?<" + MATCHER_NAME_LIB_NAME + ">\\S+)\\." +
                "(?<" + MATCHER_NAME_LIB_VENDOR + ">\\S+)\\." +
                "(?<" + MATCHER_NAME_LIB_VERSION_NAME + ">\\D+)" +
                "(?<" + MATCHER_NAME_LIB_MAJOR_VERSION + ">\\d+)" +
                "(?:_(?<" + MATCHER_NAME_LIB_MINOR_VERSION + ">\\d+))?";

        /**
         * EnumMap keeps entries in enum ordinal order, which fixes which entry findFirst picks in
         * the stream lookups. The five defaults are replaced whenever a vendor entry for the same
         * group is registered.
         */
        private final Map<NodeFeatureGroup, NodeFeatureInfo> mNodeFeatureInfoMap =
                new EnumMap<NodeFeatureGroup, NodeFeatureInfo>(NodeFeatureGroup.class) {
                    {
                        put(NodeFeatureGroup.IMAGE_CODEC,
                                new NodeFeatureInfo(NodeFeatureVersion.IMAGE_CODEC_SAMSUNG_V1));
                        put(NodeFeatureGroup.PANORAMA,
                                new NodeFeatureInfo(NodeFeatureVersion.PANORAMA_SAMSUNG_V1));
                        put(NodeFeatureGroup.MFRP,
                                new NodeFeatureInfo(NodeFeatureVersion.MFRP_MPI_V1));
                        put(NodeFeatureGroup.ASTRO_PHOTO,
                                new NodeFeatureInfo(NodeFeatureVersion.ASTRO_PHOTO_ARC_V1));
                        put(NodeFeatureGroup.SW_ND_FILTER,
                                new NodeFeatureInfo(NodeFeatureVersion.SW_ND_FILTER_ARCSOFT_V1));
                    }
                };

        private static final CLog.Tag TAG = new CLog.Tag("NodeFeatureInfoMap");

        public static boolean containsNodeFeature(NodeFeatureInfoMap nodeFeatureInfoMap,
                NodeFeatureGroup nodeFeatureGroup) {
            return nodeFeatureInfoMap.contains(nodeFeatureGroup);
        }

        public static Set<Map.Entry<NodeFeatureGroup, NodeFeatureInfo>> entrySetOf(NodeFeatureInfoMap nodeFeatureInfoMap) {
            return nodeFeatureInfoMap.getEntrySet();
        }

        private boolean contains(NodeFeatureGroup nodeFeatureGroup) {
            join();
            return mNodeFeatureInfoMap.containsKey(nodeFeatureGroup);
        }

        public static NodeFeatureInfo findNodeFeatureInfo(NodeFeatureInfoMap nodeFeatureInfoMap,
                NodeFeatureGroup nodeFeatureGroup) {
            return nodeFeatureInfoMap.getNodeFeatureInfo(nodeFeatureGroup);
        }

        private Set<Map.Entry<NodeFeatureGroup, NodeFeatureInfo>> getEntrySet() {
            join();
            return mNodeFeatureInfoMap.entrySet();
        }

        private NodeFeatureInfo getNodeFeatureInfo(NodeFeatureGroup nodeFeatureGroup) {
            join();
            return mNodeFeatureInfoMap.get(nodeFeatureGroup);
        }

        private NodeFeatureInfoMap() {
            super("NodeFeature");
            loadAsync();
        }

        /**
         * Leaves the defaults untouched when the config string is null or empty. Entries that fail
         * the regex, or that name an unknown group or version, are logged and skipped.
         */
        private void loadNodeFeature() {
            try {
                String vendorLibInfoStr = FloatingFeatureUtils.getFeatureString(VENDOR_LIB_INFO_NAME);
                if (vendorLibInfoStr == null || vendorLibInfoStr.isEmpty()) {
                    CLog.e(TAG, "loadNodeFeature - fail to get vendor lib info(%s)",
                            VENDOR_LIB_INFO_NAME);
                    return;
                }

                // The split uses "," with no trimming, so "a.b.v1, c.d.v2" yields a second entry
                // with a leading space, and that entry fails to match.
                String[] vendorLibInfoArr = vendorLibInfoStr.split(VENDOR_LIB_INFO_SEPARATOR);
                Pattern pattern = Pattern.compile(VENDOR_LIB_INFO_REGEX);
                Matcher matcher = null;
                for (String vendorLibInfo : vendorLibInfoArr) {

                    // Creates one matcher and reuses it with reset() for each later entry.
                    if (matcher == null) {
                        matcher = pattern.matcher(vendorLibInfo);
                    } else {
                        matcher.reset(vendorLibInfo);
                    }

                    if (matcher.matches()) {
                        String libName = Objects.requireNonNull(
                                matcher.group(MATCHER_NAME_LIB_NAME));
                        String libVendor = Objects.requireNonNull(
                                matcher.group(MATCHER_NAME_LIB_VENDOR));
                        String libVersionName = Objects.requireNonNull(
                                matcher.group(MATCHER_NAME_LIB_VERSION_NAME));
                        // A major or minor digit run too large for int throws
                        // NumberFormatException. The outer catch then ends the whole loop, and
                        // entries already put stay registered.
                        int majorVersion = Integer.parseInt(Objects.requireNonNull(
                                matcher.group(MATCHER_NAME_LIB_MAJOR_VERSION)));
                        int minorVersion = 0;
                        if (matcher.group(MATCHER_NAME_LIB_MINOR_VERSION) != null) {
                            minorVersion = Integer.parseInt(Objects.requireNonNull(
                                    matcher.group(MATCHER_NAME_LIB_MINOR_VERSION)));
                        }

                        NodeFeatureGroup nodeFeatureGroup = NodeFeatureGroup.find(libName);
                        // The version lookup name drops the minor part. For the example above it
                        // is "LIB.VENDOR.ver3", so 3_1 and 3_2 resolve to the same version and
                        // differ only in the stored minorVersion.
                        String nodeFeatureName = String.format(Locale.UK, "%s.%s.%s%d",
                                libName, libVendor, libVersionName, majorVersion);
                        NodeFeatureVersion nodeFeatureVersion =
                                NodeFeatureVersion.find(nodeFeatureName);

                        if (nodeFeatureGroup == null || nodeFeatureVersion == null) {
                            CLog.w(TAG, "loadNodeFeature - invalid node feature name [%s] ",
                                    vendorLibInfo);
                        } else {
                            CLog.i(TAG, "loadNodeFeature - register node feature info [%s] ",
                                    vendorLibInfo);
                            // Overwrites any default or earlier entry for the same group, so a
                            // later duplicate in the list wins.
                            mNodeFeatureInfoMap.put(nodeFeatureGroup, new NodeFeatureInfo(nodeFeatureVersion,
                                    majorVersion, minorVersion));
                        }

                    } else {
                        CLog.e(TAG, "loadNodeFeature - fail to map base target node class - " +
                                "invalid feature: %s", vendorLibInfo);
                    }
                }

            } catch (Exception e) {
                CaptureStrings.logError("loadNodeFeature - error occurred ", e, TAG);
            }
        }

        @Override
        public boolean doLoad() {
            loadNodeFeature();
            return true;
        }
    }
}
