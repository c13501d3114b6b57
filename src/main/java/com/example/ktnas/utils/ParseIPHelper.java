package com.example.ktnas.utils;

import com.example.ktnas.exception.CustomBadRequestException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ParseIPHelper {
    /**
     * 0xFFFFFFFF, all 32 bits set, held in a long so it stays unsigned.
     */
    private static final long IP_MAX = ((1L << 32) - 1);
    private static final String IP_PATTERN = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
    private static final int IPV4_SUBNET_MAX = 32;

    public static long ipToLong(String ip) {
        String[] part = ip.split("\\.");

        long num = 0L;
        for (int i = 0; i < part.length; i++) {
            int power = 3 - i;
            num += ((Integer.parseInt(part[i]) % 256 * Math.pow(256, power)));
        }

        return num;
    }

    public static String longToIp(long ip) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append((ip >> 24) & 0xFF);
        stringBuilder.append(".");
        stringBuilder.append((ip >> 16) & 0xFF);
        stringBuilder.append(".");
        stringBuilder.append((ip >> 8) & 0xFF);
        stringBuilder.append(".");
        stringBuilder.append((ip) & 0xFF);

        return stringBuilder.toString();
    }

    public static String CidrToNetmask(String subnet) {
        long fillZeroWildmask = IPV4_SUBNET_MAX - Long.parseLong(subnet);
        long ip = (IP_MAX >> fillZeroWildmask << fillZeroWildmask);

        return longToIp(ip);
    }

    public static List<String> getAvailableIpsInCidr(String CIDR, int getIpNumbers, List<String> usingIps) {
        List<Long> usingIpsToLong = usingIps.stream()
                .map(ParseIPHelper::ipToLong)
                .collect(Collectors.toList());
        Map<String, Long> ipRange = getRangeByCIDR(CIDR);
        List<String> availableIp = new LinkedList<>();
        // START and END are skipped because they are the network and broadcast addresses; for a
        // /24 this leaves .1 through .254.
        for (long ip = ipRange.get("START") + 1; ip < ipRange.get("END"); ip += 1) {
            if (!usingIpsToLong.contains(ip)) {
                availableIp.add(longToIp(ip));
                // Returns as soon as enough free addresses are collected, in ascending order.
                if (availableIp.size() >= getIpNumbers)
                    return availableIp;
            }
        }
        // Reached when the range runs out before getIpNumbers free addresses are found.
        throw CustomBadRequestException.builder().message("IP 갯수가 충분하지 않습니다.").build();
    }

    public static List<String> getAvailableIpsInCidr(String startIp, String endIp, int getIpNumbers, List<String> usingIps) {
        List<Long> usingIpsToLong = usingIps.stream()
                .map(ParseIPHelper::ipToLong)
                .collect(Collectors.toList());
        long startIpToLong = ipToLong(startIp);
        long endIpToLong = ipToLong(endIp);
        List<String> availableIp = new LinkedList<>();
        // startIp is included and endIp is not; startIp at or after endIp leaves the loop empty,
        // which leads to the exception.
        for (long ip = startIpToLong; ip < endIpToLong; ip += 1) {
            if (!usingIpsToLong.contains(ip)) {
                availableIp.add(longToIp(ip));
                if (availableIp.size() >= getIpNumbers)
                    return availableIp;
            }
        }
        throw CustomBadRequestException.builder().message("IP 갯수가 충분하지 않습니다.").build();
    }

    public static Map<String, Long> getRangeByCIDR(String CIDR) {
        Map<String, String> cidrInfo = splitIpAndSubnet(CIDR);

        String netmask = CidrToNetmask(cidrInfo.get("SUBNET"));
        String ip = cidrInfo.get("IP");

        long startIp = ipToLong(ip) & ipToLong(netmask);
        long endIp = startIp + ((1L << IPV4_SUBNET_MAX - NumberParseHelper.parseInt(cidrInfo.get("SUBNET"))) - 1);

        HashMap<String, Long> ips = new HashMap<>();
        ips.put("START", startIp);
        ips.put("END", endIp);

        return ips;
    }

    public static Map<String, String> splitIpAndSubnet(String CIDR) {
        String[] cidrInfo = CIDR.split("/");

        // The size check comes first so that cidrInfo[1] exists when validateRegex reads it.
        validateSplitResultSize(cidrInfo);
        validateRegex(cidrInfo);

        HashMap<String, String> cidrInfoResult = new HashMap<>();
        cidrInfoResult.put("IP", cidrInfo[0]);
        cidrInfoResult.put("SUBNET", cidrInfo[1]);

        return cidrInfoResult;
    }

    private static void validateSplitResultSize(String[] cidrInfo) {
        if (cidrInfo.length != 2) {
            throw CustomBadRequestException.builder().message("CIDR 형식이 맞지 않습니다").build();
        }
    }

    private static void validateRegex(String[] cidrInfo) {
        // Prefixes 0 and 32 are both accepted; anything outside 0 to 32 is rejected before the IP
        // pattern is checked.
        int subnet = NumberParseHelper.parseInt(cidrInfo[1]);
        if (!(subnet >= 0 && subnet <= IPV4_SUBNET_MAX)) {
            throw CustomBadRequestException.builder().message("SUBNET은 0~32 사이여야합니다").build();
        }
        if (!(cidrInfo[0].matches(IP_PATTERN))) {
            throw CustomBadRequestException.builder().message("IP Pattern이 맞지 않습니다").build();
        }
    }
}
