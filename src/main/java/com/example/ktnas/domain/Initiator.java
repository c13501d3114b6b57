/*
 * Maps a soft-deletable initiator record with its IQN, alias, owning NAS user id and OS type; it
 * exposes getters only, so values come from the builder or the all-args constructor.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.LunOsType;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Where;

@Entity
@Where(clause = "delete_yn = 'N'")
@Builder
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class Initiator extends AbstractEntityCommon {

    @Id
    @Column(name="initiator_id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();

    private String iqnAlias;
    private String iqn;
    private String nasUserId;

    /**
     * Stored by constant name, so renaming a LunOsType constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private LunOsType lunOsType;

}
