/*
 * Holds the id, name and publicKey that Jackson reads from storm's description of an enterprise;
 * any other field is ignored.
 */
package vc.bjn.catalyst.data.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The enterprise the listener service works for, as storm describes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Enterprise {

    private String id;
    private String name;
    /**
     * Jackson reads a byte[] from JSON as a Base64 string. The getter and setter pass the array
     * itself, so a change made through either is seen by the other.
     */
    private byte[] publicKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
}
