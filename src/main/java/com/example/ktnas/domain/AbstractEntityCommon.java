/*
 * Mapped superclass that gives entities audit timestamps and a soft-delete flag.
 * AuditingEntityListener fills createTime when an entity is first persisted and updateTime on each
 * save, as long as JPA auditing is enabled. The custom Jackson classes control how both timestamps
 * are written to and read from JSON. deleteYn starts as N, and only subclasses can change it
 * through the protected setter.
 */
package com.example.ktnas.domain;

import com.example.ktnas.configuration.CustomLocalDateTimeDeserializer;
import com.example.ktnas.configuration.CustomLocalDateTimeSerializer;
import com.example.ktnas.enums.Deleted;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDateTime;

import javax.persistence.EntityListeners;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import lombok.Getter;

import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@Getter
@EntityListeners(AuditingEntityListener.class)
@MappedSuperclass
public abstract class AbstractEntityCommon {

    /**
     * Set by the auditing listener at insert time, not by application code, since there is no
     * setter.
     */
    @CreatedDate
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime createTime;

    @LastModifiedDate
    @JsonDeserialize(using = CustomLocalDateTimeDeserializer.class)
    @JsonSerialize(using = CustomLocalDateTimeSerializer.class)
    private LocalDateTime updateTime;

    // @Enumerated 를 지정하지 않으면 기본값이 ORDINAL 이 되어 enum 순서가 컬럼에 저장되므로 STRING 으로 지정
    @Enumerated(EnumType.STRING)
    private Deleted deleteYn = Deleted.N;

    protected void setDeleteYn(Deleted deleteYn){
        this.deleteYn = deleteYn;
    }
}
