package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.util.List;

/*
 * This class defines the structure/template of the thobe features
 * entity.
 * This is enabled by defining the following members:-
 * 1- buttons - list<Button>.
 * 2- collarTypes - list<CollarType>.
 * 3- cuffTypes - list<CuffType>.
 * 4- fabrics - list<Fabric>.
 * 5- fitTypes - list<FitType>.
 * 6- frontPocketTypes - list<FrontPocketType>.
 * 7- kaabTypes - list<KaabType>.
 * 8- lengthTypes - list<LengthType>
 * 9- placketTypes - list<PlacketType>.
 * 10- sidePocketTypes list<SidePocketType>.
 * 11-stitchTypes list<StitchType>.
 *
 * The application code uses the getter/setter functions to access these members.
 * The class also defines an enum ThobeFeatureIconType. This enum defines the type of
 * thobe feature icon that a fetched or calculated thobe feature represents:
 * a standard or a preview icon.
 */
public class ThobeFeatures implements Serializable{
    /**
     * Every list is null until its setter is called. Java serialization of this object succeeds
     * only if the list and its element types are serializable.
     */
    private List<Button> buttons;
    private List<CollarType> collarTypes;
    private List<CuffType> cuffTypes;
    private List<Fabric> fabrics;
    private List<FitType> fitTypes;
    private List<FrontPocketType> frontPocketTypes;
    private List<KaabType> kaabTypes;
    private List<LengthType> lengthTypes;
    private List<PlacketType> placketTypes;
    private List<SidePocketType> sidePocketTypes;
    private List<StitchType> stitchTypes;

    /**
     * The getters return the stored list itself, so a caller that changes it changes this object.
     */
    public List<Button> getButtons() {
        return buttons;
    }

    public List<CollarType> getCollarTypes() {
        return collarTypes;
    }

    public List<CuffType> getCuffTypes() {
        return cuffTypes;
    }

    public List<Fabric> getFabrics() {
        return fabrics;
    }

    public List<FitType> getFitTypes() {
        return fitTypes;
    }

    public List<FrontPocketType> getFrontPocketTypes() {
        return frontPocketTypes;
    }

    public List<KaabType> getKaabTypes() {
        return kaabTypes;
    }

    public List<LengthType> getLengthTypes() {
        return lengthTypes;
    }

    public List<PlacketType> getPlacketTypes() {
        return placketTypes;
    }

    public List<SidePocketType> getSidePocketTypes() {
        return sidePocketTypes;
    }

    public List<StitchType> getStitchTypes() {
        return stitchTypes;
    }

    /**
     * The setters keep the caller's list by reference rather than copying it.
     */
    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    public void setCollarTypes(List<CollarType> collarTypes) {
        this.collarTypes = collarTypes;
    }

    public void setCuffTypes(List<CuffType> cuffTypes) {
        this.cuffTypes = cuffTypes;
    }

    public void setFabrics(List<Fabric> fabrics) {
        this.fabrics = fabrics;
    }

    public void setFitTypes(List<FitType> fitTypes) {
        this.fitTypes = fitTypes;
    }

    public void setFrontPocketTypes(List<FrontPocketType> frontPocketTypes) {
        this.frontPocketTypes = frontPocketTypes;
    }

    public void setKaabTypes(List<KaabType> kaabTypes) {
        this.kaabTypes = kaabTypes;
    }

    public void setLengthTypes(List<LengthType> lengthTypes) {
        this.lengthTypes = lengthTypes;
    }

    public void setPlacketTypes(List<PlacketType> placketTypes) {
        this.placketTypes = placketTypes;
    }

    public void setSidePocketTypes(List<SidePocketType> sidePocketTypes) {
        this.sidePocketTypes = sidePocketTypes;
    }

    public void setStitchTypes(List<StitchType> stitchTypes) {
        this.stitchTypes = stitchTypes;
    }

    /*
     * This is an enumeration of the thobe feature icon types.
     * Two types are defined here:-
     * 1- standard.
     * 2- preview.
     */
    public enum ThobeFeatureIconType {
        /**
         * The lowercase constant names are what name() and valueOf() use. Renaming one changes any
         * text that was stored or parsed from it.
         */
        standard, preview;
    }
}
