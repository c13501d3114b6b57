/*
 * Derives volume QoS limits: IOPS grow linearly with size up to a cap, and throughput is IOPS
 * times a fixed KB block size over 1024, also capped. Any discType other than "hdd" (in any case)
 * gets the SSD values.
 */
package com.example.ktnas.reference;

import org.springframework.stereotype.Component;

@Component
public class QosManager {

    private final int QOS_MAX_SSD_IOPS = 10000;
    private final int QOS_IOPS_SSD_INCREASE_RATE = 8;
    private final int QOS_DEFAULT_BLOCK_SIZE = 32; //kb
    private final int QOS_MAX_SSD_THROUGHPUT = 310; //MB/s

    private final int QOS_MAX_HDD_IOPS = 3000;
    private final int QOS_IOPS_HDD_INCREASE_RATE = 1;
    private final int QOS_DEFAULT_HDD_BLOCK_SIZE = 64;
    private final int QOS_MAX_HDD_THROUGHPUT = 185;

    /**
     * Example: SSD size 500 gives 4000 IOPS; size 2000 gives 16000, capped to 10000.
     */
    public int getIops(int size, String discType) {
        if(discType.equalsIgnoreCase("hdd")) {
            return QOS_IOPS_HDD_INCREASE_RATE * size < QOS_MAX_HDD_IOPS ? QOS_IOPS_HDD_INCREASE_RATE * size : QOS_MAX_HDD_IOPS;
        } else {
            return QOS_IOPS_SSD_INCREASE_RATE * size < QOS_MAX_SSD_IOPS ? QOS_IOPS_SSD_INCREASE_RATE * size : QOS_MAX_SSD_IOPS;
        }
    }

    /**
     * Division truncates: SSD at 10000 IOPS gives 312, capped to 310; HDD at 3000 gives 187,
     * capped to 185.
     */
    public int getThroughput(int iops, String discType) {
        if(discType.equalsIgnoreCase("hdd")) {
            return iops * QOS_DEFAULT_HDD_BLOCK_SIZE / 1024 < QOS_MAX_HDD_THROUGHPUT ? iops * QOS_DEFAULT_HDD_BLOCK_SIZE / 1024: QOS_MAX_HDD_THROUGHPUT;
        }

        return iops * QOS_DEFAULT_BLOCK_SIZE / 1024 < QOS_MAX_SSD_THROUGHPUT? iops * QOS_DEFAULT_BLOCK_SIZE / 1024 : QOS_MAX_SSD_THROUGHPUT;

    }
}
