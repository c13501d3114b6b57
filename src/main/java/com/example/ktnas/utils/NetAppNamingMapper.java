/*
 * Derives names for storage objects from outside identifiers by joining fixed prefixes, separators
 * and the identifier through concatStrings. Some results feed others: a vserver name yields its
 * root volume name, a volume name yields its mount path and LUN path, and a port name plus VLAN
 * number yields the VLAN name used in the CLI templates.
 */
package com.example.ktnas.utils;

import com.example.ktnas.enums.LunOsType;
import lombok.Data;

import java.util.Arrays;
import java.util.List;

@Data
public class NetAppNamingMapper {

    private final static String IPSPACE_NAME_PREFIX = "ipspace";

    private final static String BROADCAST_DOMAIN_NAME_PREFIX = "domain";

    private final static String VSERVER_NAME_PREFIX = "kt";

    private final static String ROOT_VOLUME_NAME_SUFFIX = "root";

    private final static String LIF_NAME_PREFIX = "kt_lif";

    private final static String VOLUME_NAME_PREFIX = "volume";

    private final static String MOUNT_PATH_PREFIX = "/";

    private final static String VOLUME_QOS_POLICY_PREFIX = "pg_";

    private final static String SNAPSHOT_NAME_PREFIX = "snapshot";

    private final static String CIFS_SERVER_NAME_PREFIX = "cifs";

    private final static String LUN_PREFIX = "lun_";

    private final static String LUN_PATH_PREFIX = "/vol/";

    private final static String IGROUP_PREFIX = "igroup_";

    /**
     * Suffixes the vserver name, so "kt_ab_cd" gives the root volume "kt_ab_cd_root".
     */
    public static String extractRootVolumeName(String vserverName){
        return concatStrings(Arrays.asList(
                vserverName,
                "_",
                NetAppNamingMapper.ROOT_VOLUME_NAME_SUFFIX));
    }

    public static String extractVserverName(String neutronNetworkId) {
        // Hyphens become underscores, so id "ab-cd" gives "kt_ab_cd"; the ipspace and
        // broadcast-domain names keep the hyphens.
        final String replaceNeutronNetworkId = neutronNetworkId.replace('-', '_');
        return concatStrings(Arrays.asList(
                VSERVER_NAME_PREFIX,
                "_",
                replaceNeutronNetworkId));
    }

    public static String extractCifsServerName(String neutronNetworkId) {
        // Keeps only the text before the first hyphen, so "ab12-cd34" gives "cifs_ab12"; an id
        // without hyphens is used whole.
        String cifsSuffix = neutronNetworkId.split("-")[0];
        return concatStrings(Arrays.asList(
                CIFS_SERVER_NAME_PREFIX,
                "_",
                cifsSuffix));
    }

    public static String extractBroadcastDomainName(String neutronNetworkId) {
        return concatStrings(Arrays.asList(
                BROADCAST_DOMAIN_NAME_PREFIX,
                "_",
                neutronNetworkId));
    }

    /**
     * Joins port and VLAN with a hyphen, so "e0a" and "100" give "e0a-100", the form the
     * broadcast-port and LIF templates take.
     */
    public static String extractVlanName(String physicalPortName, String vlanNumber) {
        return concatStrings(Arrays.asList(
                physicalPortName,
                "-",
                vlanNumber));
    }

    public static String extractIpSpaceName(String neutronNetworkId){
        return concatStrings(Arrays.asList(
                IPSPACE_NAME_PREFIX,
                "_",
                neutronNetworkId));
    }

    public static String extractSnapshotName(String snapshotId){
        return concatStrings(Arrays.asList(
                SNAPSHOT_NAME_PREFIX,
                "_",
                snapshotId));
    }

    /**
     * The IP goes through ParseIPHelper.ipToLong and is written in decimal, so the name holds
     * digits instead of dotted octets, e.g. "kt_lif_100_" followed by that number.
     */
    public static String extractLifName(String vlanNumber, String ip) {
        return concatStrings(Arrays.asList(
                LIF_NAME_PREFIX,
                "_",
                vlanNumber,
                "_",
                String.valueOf(ParseIPHelper.ipToLong(ip))));
    }

    /**
     * replaceAll treats "-" as a literal here, so every hyphen of the UUID becomes an underscore.
     */
    public static String extractVolumeName(String volumeUUID){
        return concatStrings(Arrays.asList(VOLUME_NAME_PREFIX,
                "_",
                volumeUUID.replaceAll("-","_")));
    }



    /**
     * Prepends a slash, so "volume_ab" gives the junction path "/volume_ab".
     */
    public static String extractMountPath(String volumeName){
        return concatStrings(Arrays.asList(
                MOUNT_PATH_PREFIX,
                volumeName));
    }

    public static String extractVolumeQosPolicyName(String volumeUUID){
        return concatStrings(Arrays.asList(VOLUME_QOS_POLICY_PREFIX,
                volumeUUID));
    }

    /**
     * No separator is added because the prefix already ends in an underscore; hyphens in the UUID
     * are kept, unlike in extractVolumeName.
     */
    public static String extractLunName(String volumeUUID) {
        return concatStrings(Arrays.asList(
                LUN_PREFIX,
                volumeUUID));
    }

    /**
     * Appends the parts in list order; a null part is appended as the text "null" rather than
     * throwing.
     */
    private static String concatStrings(List<String> sources){

        StringBuilder stringBuilder = new StringBuilder();

        for (String source : sources) {
            stringBuilder.append(source);
        }

        return stringBuilder.toString();
    }

    /**
     * Uses the enum constant's name() with its case kept, unlike the lowercased ostype in the CLI
     * templates.
     */
    public static String extractIgroupName(String neutronNetworkId,LunOsType lunOsType) {
        return concatStrings(Arrays.asList(
                IGROUP_PREFIX,
                neutronNetworkId,
                "_",
                lunOsType.name()
        ));
    }

    /**
     * Produces "/vol/<volume>/<OS constant name>", the path form that the LUN create and mapping
     * templates take.
     */
    public static String extractLunPath(String volumeName,LunOsType lunOsType) {
        return concatStrings(Arrays.asList(
                LUN_PATH_PREFIX,
                volumeName,
                "/",
                lunOsType.name()
        ));
    }
}
