/*
 * Order values for ordered event listeners, grouped by hundreds: vserver create 1xx, volume create
 * 2xx, volume delete 3xx and vserver delete 4xx. Within one event, lower values run first, and
 * each group's x99 value runs last.
 */
package com.example.ktnas.event.listener;

public class ListenerOrder {

    /**
     * VSERVER
     */

    public static final int VSERVER_CREATE = 100;
    /**
     * Runs after the vserver itself (100), before the protocol-specific steps.
     */
    public static final int VSERVER_LIF_CREATE = 101;

    public static final int VSERVER_CIFS_CREATE = 102;
    public static final int VSERVER_ISCSI_IGROUP_CREATE = 103;

    /**
     * VOLUME
     */
    public static final int VOLUME_CREATE = 200;
    public static final int VOLUME_POLICY_CREATE = 201;

    /**
     * Between the policy (201) and the protocol steps (203, 204), so thick provisioning applies
     * before CIFS or iSCSI setup.
     */
    public static final int VOLUME_THICK_PROVISIONING = 202;
    public static final int VOLUME_CIFS_CREATE = 203;
    public static final int VOLUME_ISCSI_CREATE = 204;
    /**
     * 299 leaves room for new steps between 205 and 298 while still marking the volume active
     * last.
     */
    public static final int VOLUME_ACTIVE = 299;

    /**
     * VOLUME DELETE
     */

    public static final int VOLUME_DELETE = 300;

    /**
     * Runs after the volume delete (300) to record the status change.
     */
    public static final int VOLUME_DELETE_STATUS = 399;

    /**
     * VSERVER DELETE
     */

    public static final int VSERVER_LIF_DELETE = 400;

    /**
     * Igroups are removed after the LIF (400) and before the vserver itself (402).
     */
    public static final int VSERVER_ISCSI_IGROUP_DELETE = 401;

    public static final int VSERVER_DELETE = 402;

    public static final int VSERVER_DELETE_STATUS = 499;
}
