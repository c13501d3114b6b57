package com.example.ktnas.enums;

/**
 * HDD는 max Input Output Per Second를 3,000, SSD는 10,000을 제공하나 본 시스템은 IOPS를 aggregate 용량에 따라 리밋을 다르게 한다.
 * - IOPS는 용량 1당 HDD는 1, SSD는 8씩 늘어나고, 각 최대값을 넘지 않는다.
 * Throughput을 IOPS와 BlockSize 두개의 변수로 설정되는데, HDD의 경우 64Kib, SSD의 경우 32Kib를 default로 사용한다.
 * MAX_THROUGHPUT은 HDD의 경우 185, SSD는 310
 */

public enum NasDiskType {

    HDD(3000, 1, 64, 185),
    SSD(10000, 8, 32, 310);

    /**
     * IOPS grow linearly with size and are capped at MAX_IOPS. For SSD, size 500 gives 8*500=4000,
     * and size 2000 gives 10000.
     */
    public static long getIops(long size, NasDiskType diskType){
        if(diskType.getIOPS_INCREASE_RATE()*(size) < diskType.getMAX_IOPS()){
            return diskType.getIOPS_INCREASE_RATE() * (size);
        }else{
            return diskType.getMAX_IOPS();
        }
    }

    /**
     * Throughput is iops times block size in KiB over 1024, using integer division, capped at
     * MAX_THROUGHPUT. HDD 3000 iops gives 3000*64/1024=187, which is capped to 185. SSD 10000
     * gives 312, capped to 310.
     */
    public static long getThroughput(long iops, NasDiskType diskType){
        if(iops*diskType.getDEFAULT_BLOCK_SIZE()/1024 < diskType.getMAX_THROUGHPUT()){
            return iops*diskType.getDEFAULT_BLOCK_SIZE()/1024;
        }else{
            return diskType.getMAX_THROUGHPUT();
        }
    }

    private final int MAX_IOPS;
    private final int IOPS_INCREASE_RATE;
    private final int DEFAULT_BLOCK_SIZE;
    private final int MAX_THROUGHPUT;

    NasDiskType(int MAX_IOPS, int IOPS_INCREASE_RATE, int DEFAULT_BLOCK_SIZE, int MAX_THROUGHPUT) {
        this.MAX_IOPS = MAX_IOPS;
        this.IOPS_INCREASE_RATE = IOPS_INCREASE_RATE;
        this.DEFAULT_BLOCK_SIZE = DEFAULT_BLOCK_SIZE;
        this.MAX_THROUGHPUT = MAX_THROUGHPUT;
    }

    public int getMAX_IOPS() {
        return MAX_IOPS;
    }

    public int getIOPS_INCREASE_RATE() {
        return IOPS_INCREASE_RATE;
    }

    public int getDEFAULT_BLOCK_SIZE() {
        return DEFAULT_BLOCK_SIZE;
    }

    public int getMAX_THROUGHPUT() {
        return MAX_THROUGHPUT;
    }
}
