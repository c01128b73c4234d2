/*
 * Records one measurement image set: three image URLs with their angle triples, the camera and
 * customer they belong to, subject details, and processing status flags with timestamps. Every
 * member is a plain getter or setter over one field. No setter updates any other field, so the
 * caller must set each flag together with its matching timestamp or name. Unset references and
 * timestamps read as null, numbers as 0 and flags as false.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class Images implements Serializable {

    private long id;
    private Timestamp createdOn;
    /**
     * Each URL has a matching Azmith, Pitch and Roll angle triple below, which is set and read
     * separately.
     */
    private String frontImageUrl;
    private String frontSpreadImageUrl;
    private String sideImageUrl;
    /**
     * camera and customer are held by reference, not copied. On Java serialization, Camera, being
     * Serializable, is written with this object, and two Images sharing one Camera still share it
     * after being read back from one stream.
     */
    private Camera camera;
    private Customer customer;
    /**
     * Angles are plain doubles with no unit or range check, so any value, including NaN, is stored
     * as given.
     */
    private double frontAzmithAngle;
    private double frontPitchAngle;
    private double frontRollAngle;
    private double frontSpreadAzmithAngle;
    private double frontSpreadPitchAngle;
    private double frontSpreadRollAngle;
    private double sideAzmithAngle;
    private double sidePitchAngle;
    private double sideRollAngle;
    /**
     * No check limits subjectHeightMm or subjectYearOfBirth to a range, and an unset year reads as
     * 0.
     */
    private double subjectHeightMm;
    private String subjectName;
    private int subjectYearOfBirth;
    private Timestamp updatedOn;
    /**
     * Status timestamps are separate from their flags. setUploaded(true) leaves uploadedOn null
     * until setUploadedOn is called, and the invalid and processed pairs work the same way.
     */
    private Timestamp uploadedOn;
    private Timestamp invalidForProcessingOn;
    private Timestamp processedForMeasurementsOn;
    /**
     * Null until set; nothing here checks that the chosen method matches whether image URLs are
     * present.
     */
    private MeasurementMethod measurementMethod;
    private boolean uploaded;
    /**
     * locked and lockedBy are independent: clearing locked does not clear lockedBy, so the old
     * name stays unless it is reset.
     */
    private boolean locked;
    private String lockedBy;
    /**
     * processedForMeasurements comes with both a timestamp and a by-name, three fields the caller
     * keeps in step.
     */
    private boolean processedForMeasurements;
    private String processedForMeasurementsBy;
    private boolean invalidForProcessing;
    /**
     * The explicit false matches Java's default, so it changes nothing for a newly constructed
     * object.
     */
    private boolean measurementsDelivered = false;

    /**
     * Constants are lowercase, so valueOf accepts only the exact spellings "front_spread", "front"
     * and "side".
     */
    public enum ImageType {

        front_spread, front, side;
    }

    /**
     * Lowercase constants: valueOf("tape") works, while valueOf("TAPE") throws
     * IllegalArgumentException.
     */
    public enum MeasurementMethod {

        images, sample_thobe, sample_thobe_with_adjustments, tape
    }

    /**
     * Returns the held Camera itself, so changes made through the result also change this object's
     * camera.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns the stored Timestamp object, not a copy, so calling setTime on it changes this
     * record.
     */
    public Timestamp getCreatedOn() {
        return createdOn;
    }

    /**
     * May be null; nothing requires a customer before other fields are set.
     */
    public Customer getCustomer() {
        return customer;
    }

    public double getFrontAzmithAngle() {
        return frontAzmithAngle;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public double getFrontPitchAngle() {
        return frontPitchAngle;
    }

    public double getFrontRollAngle() {
        return frontRollAngle;
    }

    public double getFrontSpreadAzmithAngle() {
        return frontSpreadAzmithAngle;
    }

    public String getFrontSpreadImageUrl() {
        return frontSpreadImageUrl;
    }

    public double getFrontSpreadPitchAngle() {
        return frontSpreadPitchAngle;
    }

    public double getFrontSpreadRollAngle() {
        return frontSpreadRollAngle;
    }

    public long getId() {
        return id;
    }

    public Timestamp getInvalidForProcessingOn() {
        return invalidForProcessingOn;
    }

    public String getLockedBy() {
        return lockedBy;
    }

    public MeasurementMethod getMeasurementMethod() {
        return measurementMethod;
    }

    public String getProcessedForMeasurementsBy() {
        return processedForMeasurementsBy;
    }

    public Timestamp getProcessedForMeasurementsOn() {
        return processedForMeasurementsOn;
    }

    public double getSideAzmithAngle() {
        return sideAzmithAngle;
    }

    public String getSideImageUrl() {
        return sideImageUrl;
    }

    public double getSidePitchAngle() {
        return sidePitchAngle;
    }

    public double getSideRollAngle() {
        return sideRollAngle;
    }

    public double getSubjectHeightMm() {
        return subjectHeightMm;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getSubjectYearOfBirth() {
        return subjectYearOfBirth;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }

    public Timestamp getUploadedOn() {
        return uploadedOn;
    }

    public boolean isInvalidForProcessing() {
        return invalidForProcessing;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMeasurementsDelivered() {
        return measurementsDelivered;
    }

    public boolean isProcessedForMeasurements() {
        return processedForMeasurements;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setFrontAzmithAngle(double frontAzmithAngle) {
        this.frontAzmithAngle = frontAzmithAngle;
    }

    public void setFrontImageUrl(String frontImageUrl) {
        this.frontImageUrl = frontImageUrl;
    }

    public void setFrontPitchAngle(double frontPitchAngle) {
        this.frontPitchAngle = frontPitchAngle;
    }

    public void setFrontRollAngle(double frontRollAngle) {
        this.frontRollAngle = frontRollAngle;
    }

    public void setFrontSpreadAzmithAngle(double frontSpreadAzmithAngle) {
        this.frontSpreadAzmithAngle = frontSpreadAzmithAngle;
    }

    public void setFrontSpreadImageUrl(String frontSpreadImageUrl) {
        this.frontSpreadImageUrl = frontSpreadImageUrl;
    }

    public void setFrontSpreadPitchAngle(double frontSpreadPitchAngle) {
        this.frontSpreadPitchAngle = frontSpreadPitchAngle;
    }

    public void setFrontSpreadRollAngle(double frontSpreadRollAngle) {
        this.frontSpreadRollAngle = frontSpreadRollAngle;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInvalidForProcessing(boolean invalidForProcessing) {
        this.invalidForProcessing = invalidForProcessing;
    }

    public void setInvalidForProcessingOn(Timestamp invalidForProcessingOn) {
        this.invalidForProcessingOn = invalidForProcessingOn;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public void setMeasurementMethod(MeasurementMethod measurementMethod) {
        this.measurementMethod = measurementMethod;
    }

    public void setMeasurementsDelivered(boolean measurementsDelivered) {
        this.measurementsDelivered = measurementsDelivered;
    }

    public void setProcessedForMeasurements(boolean processedForMeasurements) {
        this.processedForMeasurements = processedForMeasurements;
    }

    public void setProcessedForMeasurementsBy(String processedForMeasurementsBy) {
        this.processedForMeasurementsBy = processedForMeasurementsBy;
    }

    public void setProcessedForMeasurementsOn(Timestamp processedForMeasurementsOn) {
        this.processedForMeasurementsOn = processedForMeasurementsOn;
    }

    public void setSideAzmithAngle(double sideAzmithAngle) {
        this.sideAzmithAngle = sideAzmithAngle;
    }

    public void setSideImageUrl(String sideImageUrl) {
        this.sideImageUrl = sideImageUrl;
    }

    public void setSidePitchAngle(double sidePitchAngle) {
        this.sidePitchAngle = sidePitchAngle;
    }

    public void setSideRollAngle(double sideRollAngle) {
        this.sideRollAngle = sideRollAngle;
    }

    public void setSubjectHeightMm(double subjectHeightMm) {
        this.subjectHeightMm = subjectHeightMm;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectYearOfBirth(int subjectYearOfBirth) {
        this.subjectYearOfBirth = subjectYearOfBirth;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setUploadedOn(Timestamp uploadedOn) {
        this.uploadedOn = uploadedOn;
    }
}
