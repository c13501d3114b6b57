/*
 * Carries one volume's summary fields for a volume-list response. Lombok @Data generates the
 * getters, setters, equals, hashCode and toString. The implicit no-argument constructor lets
 * callers fill the object field by field.
 */
package com.example.ktnas.dto.self.response.volume.get;

import com.example.ktnas.enums.NasDiskType;
import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.enums.UsagePlanType;
import com.example.ktnas.enums.VolumeStatus;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Data;

@Data
public class VolumeListDTO {
    private String id;
    private String userVolumeName;

    @Enumerated(EnumType.STRING)
    private NasProtocolType nasProtocolType;

    /**
     * Held as a primitive int, so a size that was never set reads as 0 rather than null.
     */
    private int volumeSize;

    @Enumerated(EnumType.STRING)
    private VolumeStatus volumeStatus;

    private String mountPath;

    @Enumerated(EnumType.STRING)
    private NasDiskType diskType;

    private UsagePlanType usagePlanType;

    private String shareNetworkId;

}
