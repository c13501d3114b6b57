/*
 * Maps a storage machine's name, versions and memo to a row that is soft-deleted through its
 * delete_yn flag and is hidden from entity loads once that flag is not 'N'. Its id is a random
 * UUID unless the builder supplies one.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.Deleted;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Where;

@Where(clause =  "delete_yn = 'N'")
@Getter
@Setter
@AllArgsConstructor
@Entity
@EqualsAndHashCode(callSuper = false)
@ToString
@Builder
public class StorageMachineInfo extends AbstractEntityCommon {
    @Id
    @Column(name="storage_machine_info_id")
    private String id;
    private String storageName;
    private String storageVersion;
    private String innerProcessVersion;
    private String memo;

    // A new entity starts with a random id
    protected StorageMachineInfo() {
        this.id = defaultId();
    }

    /**
     * Only sets the flag, so the row stays in the table and later loads filter it out.
     */
    public void delete() {
        setDeleteYn(Deleted.Y);
    }

    private static String defaultId(){
        return UUID.randomUUID().toString();
    }

    public static class StorageMachineInfoBuilder {
        private boolean idSet ;
        private String id;
        public StorageMachineInfoBuilder id(String id) {
            this.id = id;
            this.idSet = true;
            return this;
        }
        /**
         * The arguments must follow the field order of the all-args constructor; idSet tells an
         * explicit id, null included, from none.
         */
        public StorageMachineInfo build() {
            String id = this.idSet ? this.id : defaultId();
            return new StorageMachineInfo(id, storageName, storageVersion, innerProcessVersion, memo);
        }
    }
}
