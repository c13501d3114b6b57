/*
 * Builds command-line text for the storage cluster by filling fixed templates with String.format;
 * no method runs a command or checks its output. Each getter pairs with one template constant and
 * passes its arguments in the order of the %s placeholders, so swapped arguments give a
 * well-formed but wrong command. Templates refer to objects named by other templates: the
 * broadcast domain and vserver take an ipspace name, the broadcast-domain ports and LIFs take a
 * node and VLAN name, and LUN mapping takes a LUN path and igroup name.
 */
package com.example.ktnas.utils;

import com.example.ktnas.enums.LunOsType;
import com.example.ktnas.enums.NasProtocolType;

public class NetAppCliConfigMapper {

    private static final String CREATE_IPSPACE_CLI = "network ipspace create -ipspace %s";

    private static final String CREATE_VLAN_CLI = "network port vlan create -node %s -vlan-name %s";

    /**
     * MTU is fixed at 1500 and is not a parameter.
     */
    private static final String CREATE_BROADCAST_CLI = "network port  broadcast-domain create -broadcast-domain %s -mtu 1500 -ipspace %s";

    /**
     * The ports argument is built as node:vlan, so node "n1" with VLAN name "e0a-100" gives
     * "-ports n1:e0a-100".
     */
    private static final String CREATE_BROADCAST_PORT_CLI = "network port broadcast-domain add-ports -broadcast-domain %s -ports %s:%s -ipspace %s";

    /**
     * Only the vserver, root volume and ipspace vary; the subtype, unix security style and utf8mb4
     * language are fixed for every vserver.
     */
    private static final String CREATE_SVM_CLI = "vserver create -vserver %s -subtype default -rootvolume %s -rootvolume-security-style unix -language utf8mb4 -ipspace %s";

    private static final String CREATE_LIF_CLI = "network interface create -vserver %s -lif %s -service-policy %s -address %s -netmask %s -home-node %s -home-port %s -status-admin up";

    /**
     * Unlike the generic LIF template, this one fixes the iscsi data protocol, the
     * default-data-blocks service policy and the data role, so the caller passes no policy.
     */
    private static final String CREATE_ISCSI_LIF_CLI = "network interface create -vserver %s -lif %s -data-protocol iscsi -address %s -netmask %s -service-policy default-data-blocks -role data -home-node %s -home-port %s -status-admin up";

    private static final String CREATE_NFS_SERVER_CLI = "vserver nfs create -vserver %s -access true -v3 enabled";

    private static final String CREATE_CIFS_SERVER_CLI = "vserver cifs create -vserver %s -cifs-server %s -workgroup WORKGROUP -status-admin up";

    /**
     * The vserver and the client match (the share network's CIDR) are filled in. The policy name
     * and access rules are fixed in the template.
     */
    private static final String CREATE_EXPORT_POLICY_RULE_CLI = "vserver export-policy rule create -vserver %s -policyname default -clientmatch %s -rorule any -rwrule any -allow-suid true -allow-dev true -protocol any -anon 0 -superuser any";

    /**
     * Plain volume template used for any protocol other than CIFS and iSCSI; "%sG" appends the
     * unit, so the size must be a bare number such as "100", giving "-size 100G".
     */
    private static final String CREATE_VOLUME_CLI = "volume create -vserver %s  -volume %s -aggregate %s -size %sG -snapshot-policy none -percent-snapshot-space 0 -state online";

    private static final String CREATE_MOUNT_PATH_CLI = "volume mount -vserver %s -volume %s -junction-path  %s -active true -policy-override false";

    /**
     * Runs an efficiency undo for data compaction on one volume; the cross-volume dedupe template
     * below does the same for dedupe.
     */
    private static final String DATA_COMPACTION_CLI = "volume efficiency undo -vserver %s -volume %s -data-compaction true";

    private static final String CROSS_VOLUME_DEDUPE_CLI = "volume efficiency undo -vserver %s -volume %s -cross-volume-dedupe true";

    private static final String SPACE_GUARANTEE_COMMAND = "volume modify -vserver %s -volume %s -space-guarantee volume";

    /**
     * Takes two placeholders, which getCreateIscsiServerCli fills with the same vserver name.
     */
    private static final String CREATE_ISCSI_SERVER_CLI = "vserver iscsi create -vserver %s -target-alias %s -status-admin up";

    private static final String CREATE_CIFS_VOLUME_CLI = "volume create -vserver %s -volume %s -aggregate %s -size %sG -snapshot-policy none -percent-snapshot-space 0 -security-style ntfs -state online";

    /**
     * Differs from the other volume templates by using the default snapshot policy, fixed unix
     * permissions, foreground creation and no tiering.
     */
    private static final String CREATE_ISCSI_VOLUME_CLI = "volume create -vserver %s -volume %s -aggregate %s -size %sG -state online -policy default -unix-permissions ---rwxr-xr-x -type RW -snapshot-policy default -foreground true -tiering-policy none";

    private static final String CREATE_IGROUP_CLI = "lun igroup create -vserver %s -igroup %s -protocol mixed -ostype %s";

    private static final String ADD_INITIATOR_CLI = "lun igroup  add -vserver  %s  -igroup  %s -initiator %s";

    private static final String MAPPING_LUN_CLI = "lun mapping create -vserver %s -path %s -igroup %s";

    /**
     * Size is in gigabytes, as for volumes; the OS type is filled in lowercase by getCreateLunCli.
     */
    private static final String LUN_CREATE_CLI = "lun create -vserver %s -path %s -size %sG -ostype %s -space-reserve enabled -space-allocation disabled -class regular";

    public static String getAddInitiatorCli(String vserverName, String igroupName, String initiatorName){
        return String.format(ADD_INITIATOR_CLI, vserverName,igroupName,initiatorName);
    }

    public static String getCreateIscsiServerCli(String vserverName){
        // The vserver name is passed twice, so the iSCSI target alias always equals the vserver
        // name.
        return String.format(CREATE_ISCSI_SERVER_CLI, vserverName,vserverName);
    }

    public static String getCreateCifsServerCli(String vserverName,String cifsServerName){
        return String.format(CREATE_CIFS_SERVER_CLI, vserverName,cifsServerName);
    }

    public static String getCreateLunCli(String vserverName,String lunPath,String size,LunOsType lunOsType){
        // The OS type is the enum's toString() lowercased; a null lunOsType throws
        // NullPointerException before any formatting.
        return String.format(LUN_CREATE_CLI,vserverName,lunPath,size,lunOsType.toString().toLowerCase());
    }

    public static String getDataCompactionCli(String vserverName, String volumeName){
        return String.format(DATA_COMPACTION_CLI, vserverName, volumeName);
    }

    public static String getCrossVolumeDedupeCli(String vserverName, String volumeName){
        return String.format(CROSS_VOLUME_DEDUPE_CLI, vserverName, volumeName);
    }

    public static String getSpaceGuaranteeCommand(String vserverName, String volumeName){
        return String.format(SPACE_GUARANTEE_COMMAND, vserverName, volumeName);
    }

    public static String getCreateIpspaceCli(String ipspaceName){
        return String.format(CREATE_IPSPACE_CLI, ipspaceName);
    }

    public static String getCreateVlanCli(String nodeId, String vlanName){
        return String.format(CREATE_VLAN_CLI, nodeId,vlanName);
    }

    public static String getCreateBroadcastCli(String broadCastDomainId, String ipspaceId){
        return String.format(CREATE_BROADCAST_CLI, broadCastDomainId,ipspaceId);
    }

    public static String getCreateBroadcastPortCli(String broadCastDomainId, String nodeId, String vlanName, String ipspaceId){
        return String.format(CREATE_BROADCAST_PORT_CLI, broadCastDomainId,nodeId,vlanName,ipspaceId);
    }

    public static String getCreateSvmCli(String vserverId, String rootVolume, String ipspaceId){
        return String.format(CREATE_SVM_CLI, vserverId,rootVolume,ipspaceId);
    }

    public static String getCreateLifCli(String vserverId, String lifId, String servicePolicy, String ip, String netmask, String nodeId, String vlanName){
        return String.format(CREATE_LIF_CLI, vserverId,lifId,servicePolicy,ip,netmask,nodeId,vlanName);
    }

    public static String getCreateIscsiLifCli(String vserverId, String lifId, String ip, String netmask, String nodeId, String vlanName){
        return String.format(CREATE_ISCSI_LIF_CLI, vserverId,lifId,ip,netmask,nodeId,vlanName);
    }

    /**
     * Chooses the template by protocol: CIFS gets the ntfs security-style template, iSCSI gets the
     * block template, and every other value uses the plain template; a null protocolType throws
     * NullPointerException from the switch.
     */
    public static String getCreateVolumeCli(String vserverName, String volumeName, String aggregateName, String size, NasProtocolType protocolType){

        switch (protocolType){
            case CIFS:
               return String.format(CREATE_CIFS_VOLUME_CLI, vserverName,volumeName,aggregateName,size);

            case iSCSI:
                return String.format(CREATE_ISCSI_VOLUME_CLI, vserverName,volumeName,aggregateName,size);

            default:
                return String.format(CREATE_VOLUME_CLI, vserverName,volumeName,aggregateName,size);
        }
    }

    public static String getCreateMountPathCli(String vserverId, String volumeId, String junctionPath){
        return String.format(CREATE_MOUNT_PATH_CLI, vserverId,volumeId,junctionPath);
    }

    public static String getCreateNfsServerCli(String vserverId){
        return String.format(CREATE_NFS_SERVER_CLI, vserverId);
    }

    public static String getCreateExportPolicyRuleCli(String vserverId, String clientMatch){
        return String.format(CREATE_EXPORT_POLICY_RULE_CLI, vserverId, clientMatch);
    }

    public static String getCreateIgroupCli(String vserverName, String igroupName, LunOsType lunOsType) {
        // Lowercases the OS type the same way as getCreateLunCli, so an igroup and a LUN built
        // from the same enum value carry the same ostype text.
        return String.format(CREATE_IGROUP_CLI, vserverName, igroupName, lunOsType.toString().toLowerCase());
    }

    public static String getMappingLunCli(String vserverName, String lunPath, String igroupName) {
        return String.format(MAPPING_LUN_CLI, vserverName, lunPath, igroupName);
    }
}
