package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/*
 * This abstract class defines the structure/template of a thobe feature
 * (such as collar-types, cuff-types .,etc).
 *
 * The members defined by this class are:
 * 1- id - long.
 * 2- name - string.
 * 3- imageBase64 - string.
 * 4- imageUrl - string.
 * 5- createdOn - Timestamp.
 * 6- updatedOn - Timestamp.
 * The getters and setters for the above members are defined here.
 */
public abstract class ThobeFeature implements Serializable {

    /**
     * The id is a primitive long, so an id that is never set reads as 0, not null.
     */
    private long id;

    private String name;

    /**
     * A feature can hold an inline Base64 image, an image URL, or both. Nothing here requires
     * either one or keeps the two in step.
     */
    private String imageBase64;

    private String imageUrl;

    /**
     * Both timestamps stay null until they are set.
     */
    private Timestamp createdOn;

    private Timestamp updatedOn;

    public Timestamp getCreatedOn() {
        return this.createdOn;
    }

    public long getId() {
        return this.id;
    }

    public String getImageBase64() {
        return this.imageBase64;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public Timestamp getUpdatedOn() {
        return this.updatedOn;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }
}
