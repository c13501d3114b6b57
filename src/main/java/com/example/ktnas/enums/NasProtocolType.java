package com.example.ktnas.enums;

/**
 * additionalDiskSize
 * VOLUME의 Disk 사용영역은 프로토콜에 따라 달라진다. NFS 프로토콜인 경우, 외부에서 200Gi를 요청하면 실제 디스크는 200Gi 사용할당된다.
 * 그런데, iSCSI 프로토콜인 경우, 추가 10%를 추가하도록 한다.
 * 이처럼 외부에서 볼 수 있는 disk 사이즈, 즉 외부에 보여지는 부분을 volume.getSize로 보고, 실제 disk 크기를 getDiskSize로 판단하도록 한다.
 */
public enum NasProtocolType {

    NFS(0, "data_nfs"),
    CIFS(0, "data_cifs"),
    iSCSI(0.1, "data_iscsi");

    private double additionalDiskSize;
    private String netAppProtocolServiceName;

    NasProtocolType(double additionalDiskSize, String netAppProtocolServiceName) {
        this.additionalDiskSize = additionalDiskSize;
        this.netAppProtocolServiceName = netAppProtocolServiceName;
    }

    public String getNetAppProtocolServiceName() {
        return netAppProtocolServiceName;
    }

    /**
     * Backing disk size including the protocol margin. iSCSI 200 gives 220.0, while NFS and CIFS
     * give 200.0.
     */
    public double getDiskSize(int size) {

        return (1 + additionalDiskSize) * (double) size;
    }

    /**
     * Ignores the protocol margin, so the LUN gets exactly the requested size.
     */
    public double getLunDiskSize(int size) {
        return (double) size;
    }
}
