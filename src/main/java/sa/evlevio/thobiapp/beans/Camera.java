/*
 * Holds one camera's sensor geometry, focal length, distortion coefficients and record metadata as
 * a plain serializable bean. Every member is a getter or setter over one private field. Nothing is
 * computed, validated or derived, so keeping the values consistent is the caller's job. Unset
 * doubles read as 0.0, the id as 0 and the two timestamps as null.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * No serialVersionUID is declared, so Java computes the serial version from the class shape.
 * Adding, removing or retyping a field changes it, and streams written before the change no longer
 * deserialize.
 */
public class Camera implements Serializable {

    /**
     * The size values are stored independently. Setting sensorSizeXPx does not update
     * sensorSizeXMm or pixelSizeXMm, and no check ties them together.
     */
    private double pixelSizeXMm;
    private double pixelSizeYMm;
    private double sensorSizeXMm;
    private double sensorSizeYMm;
    /**
     * Pixel counts are kept as double, not int, so fractional values are accepted as given.
     */
    private double sensorSizeXPx;
    private double sensorSizeYPx;
    private double focalLengthMm;        
    /**
     * The distortion and skew coefficients have no range checks, so any double, including NaN, is
     * stored unchanged.
     */
    private double radialDistortionCoefficientK1;
    private double radialDistortionCoefficientK2;
    private double radialDistortionCoefficientK3;
    private double skewCoefficientS;
    private double tangentialDistortionCoefficientP1;
    private double tangentialDistortionCoefficientP2;
    /**
     * id stays 0 until setId is called; the class never assigns it itself.
     */
    private long id;
    private String model;
    private String manufacturer;    
    /**
     * createdOn and updatedOn are not set automatically. Both stay null until a setter runs, and
     * nothing keeps updatedOn at or after createdOn.
     */
    private Timestamp createdOn;
    private Timestamp updatedOn;    

    /**
     * Returns the stored Timestamp object itself, not a copy, so calling setTime on the result
     * changes this bean too.
     */
    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public double getFocalLengthMm() {
        return focalLengthMm;
    }

    public long getId() {
        return id;
    }
           
    public String getManufacturer() {
        return manufacturer;
    }    

    public String getModel() {
        return model;
    }    

    public double getPixelSizeXMm() {
        return pixelSizeXMm;
    }

    public double getPixelSizeYMm() {
        return pixelSizeYMm;
    }

    public double getRadialDistortionCoefficientK1() {
        return radialDistortionCoefficientK1;
    }

    public double getRadialDistortionCoefficientK2() {
        return radialDistortionCoefficientK2;
    }

    public double getRadialDistortionCoefficientK3() {
        return radialDistortionCoefficientK3;
    }

    public double getSensorSizeXMm() {
        return sensorSizeXMm;
    }

    public double getSensorSizeXPx() {
        return sensorSizeXPx;
    }

    public double getSensorSizeYMm() {
        return sensorSizeYMm;
    }

    public double getSensorSizeYPx() {
        return sensorSizeYPx;
    }

    public double getSkewCoefficientS() {
        return skewCoefficientS;
    }

    public double getTangentialDistortionCoefficientP1() {
        return tangentialDistortionCoefficientP1;
    }

    public double getTangentialDistortionCoefficientP2() {
        return tangentialDistortionCoefficientP2;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }
    
    /**
     * Keeps a reference to the passed Timestamp, so later changes the caller makes to that object
     * show up here.
     */
    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setFocalLengthMm(double focalLengthMm) {
        this.focalLengthMm = focalLengthMm;
    }  

    public void setId(long id) {
        this.id = id;
    }
          
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }    

    public void setModel(String model) {
        this.model = model;
    }
    
    public void setPixelSizeXMm(double pixelSizeXMm) {
        this.pixelSizeXMm = pixelSizeXMm;
    }

    public void setPixelSizeYMm(double pixelSizeYMm) {
        this.pixelSizeYMm = pixelSizeYMm;
    }

    public void setRadialDistortionCoefficientK1(double radialDistortionCoefficientK1) {
        this.radialDistortionCoefficientK1 = radialDistortionCoefficientK1;
    }

    public void setRadialDistortionCoefficientK2(double radialDistortionCoefficientK2) {
        this.radialDistortionCoefficientK2 = radialDistortionCoefficientK2;
    }

    public void setRadialDistortionCoefficientK3(double radialDistortionCoefficientK3) {
        this.radialDistortionCoefficientK3 = radialDistortionCoefficientK3;
    }

    public void setSensorSizeXMm(double sensorSizeXMm) {
        this.sensorSizeXMm = sensorSizeXMm;
    }

    public void setSensorSizeXPx(double sensorSizeXPx) {
        this.sensorSizeXPx = sensorSizeXPx;
    }

    public void setSensorSizeYMm(double sensorSizeYMm) {
        this.sensorSizeYMm = sensorSizeYMm;
    }

    public void setSensorSizeYPx(double sensorSizeYPx) {
        this.sensorSizeYPx = sensorSizeYPx;
    }

    public void setSkewCoefficientS(double skewCoefficientS) {
        this.skewCoefficientS = skewCoefficientS;
    }

    public void setTangentialDistortionCoefficientP1(double tangentialDistortionCoefficientP1) {
        this.tangentialDistortionCoefficientP1 = tangentialDistortionCoefficientP1;
    }

    public void setTangentialDistortionCoefficientP2(double tangentialDistortionCoefficientP2) {
        this.tangentialDistortionCoefficientP2 = tangentialDistortionCoefficientP2;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }

}
