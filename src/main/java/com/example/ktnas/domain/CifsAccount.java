/*
 * Maps a soft-deletable CIFS account name and password belonging to one share network, and builds
 * a response DTO that carries the network only by its id. Only rows whose delete_yn is 'N' are
 * loaded.
 */
package com.example.ktnas.domain;

import com.example.ktnas.dto.self.response.cifsaccount.get.CifsAccountResponseDTO;
import com.example.ktnas.enums.Deleted;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Where;

@Entity
@Builder
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Where(clause = "delete_yn = 'N'")
public class CifsAccount extends AbstractEntityCommon {
    @Id
    @Column(name="cifs_account_id")
    @Builder.Default
    private final String id = UUID.randomUUID().toString();
    private String accountName;
    private String password;

    @JsonBackReference
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="share_network_id")
    private ShareNetwork shareNetwork;

    /**
     * Flags the row as deleted through the inherited field instead of removing it.
     */
    public void delete() {
        super.setDeleteYn(Deleted.Y);
    }

    /**
     * JsonIgnore stops Jackson from treating this getter as a serialized property; shareNetwork
     * must be set or the call throws NullPointerException.
     */
    @JsonIgnore
    public CifsAccountResponseDTO getCifsAccountDto() {
        return CifsAccountResponseDTO.builder()
                .id(this.id)
                .accountName(this.accountName)
                .password(this.password)
                .shareNetwork(shareNetwork.getId())
                .build();
    }
}
