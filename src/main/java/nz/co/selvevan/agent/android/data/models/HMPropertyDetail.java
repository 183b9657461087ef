/*
 * Models one property's attributes as Gson maps them and lays user-supplied overrides over them.
 * Each getter first looks for a user event with a matching key and, if one is found, uses its text
 * value instead of the stored field. Most paired getters return the value with a flag that is true
 * only when it came from a user event; bedrooms and bathrooms add a third flag for falling back to
 * an estimate. Heating, insulation and outdoor-space events hold JSON objects of named booleans,
 * parsed afresh on each query. The object is a Parcelable, written and read field by field in one
 * fixed order.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvevan.agent.android.data.models.propertydetail.HMUserEvent;
import nz.co.selvevan.agent.android.helpers.Pair2;
import nz.co.selvevan.agent.android.helpers.Triple;

import org.json.JSONException;
import org.json.JSONObject;

public class HMPropertyDetail implements Parcelable {

    @SerializedName("property_id")
    public String propertyId;

    @SerializedName("num_bathrooms")
    private double numBathrooms;

    @SerializedName("num_bedrooms")
    private int numBedrooms;

    @SerializedName("num_car_spaces")
    private int numCarSpaces;

    @SerializedName("decade_built")
    public int decadeBuilt;

    @SerializedName("building_construction")
    public String buildingConstruction;

    @SerializedName("building_condition")
    public String buildingCondition;

    @SerializedName("floor_area")
    public int floorArea;

    @SerializedName("land_area")
    public double landArea;

    @SerializedName("has_deck")
    public boolean hasDeck;

    @SerializedName("view_type")
    public String viewType;

    @SerializedName("view_scope")
    public String viewScope;

    @SerializedName("contour")
    public String contour;

    @SerializedName("capital_value")
    public double capitalValue;

    @SerializedName("improvement_value")
    public double improvementValue;

    @SerializedName("land_value")
    public double landValue;

    @SerializedName("estimated_value")
    public double estimatedValue;

    /**
     * Fallback counts, used only when the matching stored count is zero and no user event exists.
     */
    @SerializedName("bath_estimate")
    private double bathEstimate;

    @SerializedName("bed_estimate")
    private int bedEstimate;

    @SerializedName("suburb_id")
    public String suburbId;

    @SerializedName("city_id")
    public String cityId;

    @SerializedName("claimed")
    public boolean claimed;

    /**
     * User overrides keyed by attribute name; may be null, which findUserEvent treats as having no
     * overrides.
     */
    @SerializedName("user_events")
    public List<HMUserEvent> userEvents;

    @SerializedName("estimated_value_revision_date")
    public String estimatedValueRevisionDate;

    @SerializedName("display_estimated_value_short")
    public String displayEstimatedValueShort;

    @SerializedName("display_estimated_lower_value_short")
    public String displayEstimatedLowerValueShort;

    @SerializedName("display_estimated_upper_value_short")
    public String displayEstimatedUpperValueShort;

    private HMUserEvent findUserEvent(String key) {
        if (userEvents == null) {
            return null;
        }

        // Linear scan comparing keys without regard to case; if keys repeat, the first matching
        // event wins.
        for (HMUserEvent userEvent : userEvents) {
            if (userEvent.key.equalsIgnoreCase(key)) {
                return userEvent;
            }
        }

        return null;
    }

    public Triple<Integer, Boolean, Boolean> getBedrooms() {
        // Precedence is the user event, then the estimate when the stored count is zero, then the
        // stored count. Example: with no event, numBedrooms 0 and bedEstimate 3, the result is (3,
        // false, true); an event value of 4 gives (4, true, false). A non-numeric event value
        // makes Integer.valueOf throw NumberFormatException.
        HMUserEvent userEvent = findUserEvent("num_bedrooms");
        if (userEvent != null) {
            // The second flag marks a user override and the third marks an estimate; the three
            // branches never set both at once.
            return new Triple<>(Integer.valueOf(userEvent.value), true, false);
        } else if (numBedrooms == 0) {
            return new Triple<>(bedEstimate, false, true);
        } else {
            return new Triple<>(numBedrooms, false, false);
        }
    }

    public Triple<Double, Boolean, Boolean> getBathrooms() {
        // Same precedence as getBedrooms, using doubles: with no event, numBathrooms 0.0 and
        // bathEstimate 1.5, the result is (1.5, false, true).
        HMUserEvent userEvent = findUserEvent("num_bathrooms");
        if (userEvent != null) {
            return new Triple<>(Double.valueOf(userEvent.value), true, false);
        } else if (numBathrooms == 0) {
            return new Triple<>(bathEstimate, false, true);
        } else {
            return new Triple<>(numBathrooms, false, false);
        }
    }

    public Pair2<Integer, Boolean> getCarSpaces() {
        // There is no estimate fallback here: without an event the stored count is returned as it
        // is, zero included.
        HMUserEvent userEvent = findUserEvent("num_car_spaces");
        if (userEvent != null) {
            return new Pair2<>(Integer.valueOf(userEvent.value), true);
        }

        return new Pair2<>(numCarSpaces, false);
    }

    public Pair2<Boolean, Boolean> getHasDeck() {
        HMUserEvent userEvent = findUserEvent("has_deck");
        if (userEvent != null) {
            // Only the text true, in any case, counts as a deck; any other event value, such as
            // yes, reads as false while still being flagged as a user value.
            return new Pair2<>(userEvent.value.equalsIgnoreCase("true"), true);
        }
        return new Pair2<>(hasDeck, false);
    }

    public Pair2<String, Boolean> getViewScope() {
        // The event text is passed through unconverted, so whatever string was entered is returned
        // as it is, flagged true.
        HMUserEvent userEvent = findUserEvent("view_scope");
        if (userEvent != null) {
            return new Pair2<>(userEvent.value, true);
        }
        return new Pair2<>(viewScope, false);
    }

    public Pair2<String, Boolean> getViewType() {
        HMUserEvent userEvent = findUserEvent("view_type");
        if (userEvent != null) {
            return new Pair2<>(userEvent.value, true);
        }
        return new Pair2<>(viewType, false);
    }

    public Pair2<String, Boolean> getContour() {
        HMUserEvent userEvent = findUserEvent("contour");
        if (userEvent != null) {
            return new Pair2<>(userEvent.value, true);
        }
        return new Pair2<>(contour, false);
    }

    public Pair2<Integer, Boolean> getLandArea() {
        HMUserEvent userEvent = findUserEvent("land_area");
        if (userEvent != null) {
            // Both paths truncate toward zero, so an event value of 850.7 or a stored 850.7 both
            // give 850. The event text is parsed as a double, so decimal text is accepted here,
            // unlike in the integer getters.
            return new Pair2<>((int)Double.valueOf(userEvent.value).doubleValue(), true);
        }
        return new Pair2<>((int)landArea, false);
    }

    public Pair2<Integer, Boolean> getFloorArea() {
        HMUserEvent userEvent = findUserEvent("floor_area");
        if (userEvent != null) {
            // Integer.valueOf rejects decimal text such as 120.5 with a NumberFormatException.
            return new Pair2<>(Integer.valueOf(userEvent.value), true);
        }
        return new Pair2<>(floorArea, false);
    }

    public Pair2<Integer, Boolean> getDecadeBuilt() {
        HMUserEvent userEvent = findUserEvent("decade_built");
        if (userEvent != null) {
            return new Pair2<>(Integer.valueOf(userEvent.value), true);
        }
        return new Pair2<>(decadeBuilt, false);
    }

    /**
     * The code holds two letters: the first is the primary material and the second the secondary.
     * A missing stored code, or one shorter than two characters, gives null for both. An unknown
     * letter also gives null.
     */
    public Pair2<String, Boolean> getBuildingConstructionPrimary() {
        // The event value must hold at least one character here; only the stored field is guarded
        // against null and short codes.
        HMUserEvent userEvent = findUserEvent("building_construction");
        if (userEvent != null) {
            return new Pair2<>(describeConstructionMaterial(userEvent.value.charAt(0)), true);
        }

        if (buildingConstruction == null || buildingConstruction.length() < 2) {
            return new Pair2<>(null, false);
        }
        return new Pair2<>(describeConstructionMaterial(buildingConstruction.charAt(0)), false);
    }

    public Pair2<String, Boolean> getBuildingConstructionSecondary() {
        HMUserEvent userEvent = findUserEvent("building_construction");
        if (userEvent != null) {
            // charAt(1) requires the event value to hold at least two characters. Example: a
            // stored code WB with no event gives the brick description here and the wood one from
            // the primary getter.
            return new Pair2<>(describeConstructionMaterial(userEvent.value.charAt(1)), true);
        }

        if (buildingConstruction == null || buildingConstruction.length() < 2) {
            return new Pair2<>(null, false);
        }
        return new Pair2<>(describeConstructionMaterial(buildingConstruction.charAt(1)), false);
    }

    public Pair2<String, Boolean> getBuildingConditionPrimary() {
        HMUserEvent userEvent = findUserEvent("building_condition");
        if (userEvent != null) {
            // Condition codes use the same two-letter layout as construction codes: a stored GF
            // gives Good from this getter and Fair from the secondary one, while a one-letter
            // stored code gives null.
            return new Pair2<>(describeBuildingCondition(userEvent.value.charAt(0)), true);
        }

        if (buildingCondition == null || buildingCondition.length() < 2) {
            return new Pair2<>(null, false);
        }
        return new Pair2<>(describeBuildingCondition(buildingCondition.charAt(0)), false);
    }

    public Pair2<String, Boolean> getBuildingConditionSecondary() {
        HMUserEvent userEvent = findUserEvent("building_condition");
        if (userEvent != null) {
            return new Pair2<>(describeBuildingCondition(userEvent.value.charAt(1)), true);
        }

        if (buildingCondition == null || buildingCondition.length() < 2) {
            return new Pair2<>(null, false);
        }
        return new Pair2<>(describeBuildingCondition(buildingCondition.charAt(1)), false);
    }

    public String getBuiltYear() {
        // These event-only getters have no stored field to fall back on: without a matching user
        // event they return null, and the raw event text is returned unparsed.
        HMUserEvent userEvent = findUserEvent("built_year");
        return userEvent != null ? userEvent.value : null;
    }

    public String getDecorativeCondition() {
        HMUserEvent userEvent = findUserEvent("decorative_condition");
        return userEvent != null ? userEvent.value : null;
    }

    public String getEnsuiteBathroom() {
        HMUserEvent userEvent = findUserEvent("ensuite_bathroom");
        return userEvent != null ? userEvent.value : null;
    }

    public String getWheelchairAccess() {
        HMUserEvent userEvent = findUserEvent("wheelchair_access");
        return userEvent != null ? userEvent.value : null;
    }

    public String getInternet() {
        HMUserEvent userEvent = findUserEvent("internet");
        return userEvent != null ? userEvent.value : null;
    }

    public String getGarage() {
        HMUserEvent userEvent = findUserEvent("garage");
        return userEvent != null ? userEvent.value : null;
    }

    public String getDoubleGlazing() {
        HMUserEvent userEvent = findUserEvent("double_glazing");
        return userEvent != null ? userEvent.value : null;
    }

    /**
     * Parses the heating event text as a JSON object on each call; a missing event or malformed
     * text yields null, and malformed text also prints the stack trace.
     */
    private JSONObject getHeatingJson() {
        HMUserEvent userEvent = findUserEvent("heating");
        if (userEvent != null) {
            try {
                return new JSONObject(userEvent.value);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public boolean hasHeatPump() {
        // getHeatingJson is called twice, so the event text is parsed twice. optBoolean returns
        // false for an absent key, so missing heating data and an unticked option read the same.
        return getHeatingJson() == null ? false : getHeatingJson().optBoolean("Heat pump");
    }

    public boolean hasUnderfloorHeating() {
        return getHeatingJson() == null ? false : getHeatingJson().optBoolean("Underfloor");
    }

    public boolean hasGasCentralHeating() {
        return getHeatingJson() == null ? false : getHeatingJson().optBoolean("Gas central");
    }

    public boolean hasFireplace() {
        return getHeatingJson() == null ? false : getHeatingJson().optBoolean("Fireplace");
    }

    public boolean hasWoodburner() {
        return getHeatingJson() == null ? false : getHeatingJson().optBoolean("Woodburner");
    }

    /**
     * Same parse-or-null rule as getHeatingJson, applied to the insulation event.
     */
    private JSONObject getInsulationJson() {
        HMUserEvent userEvent = findUserEvent("insulation");
        if (userEvent != null) {
            try {
                return new JSONObject(userEvent.value);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public boolean hasCeilingInsulation() {
        // Keys are matched exactly, including case and spaces, so an object holding ceiling rather
        // than Ceiling reads as false.
        return getInsulationJson() == null ? false : getInsulationJson().optBoolean("Ceiling");
    }

    public boolean hasFloorInsulation() {
        return getInsulationJson() == null ? false : getInsulationJson().optBoolean("Floor");
    }

    public boolean hasInteriorWallInsulation() {
        return getInsulationJson() == null ? false : getInsulationJson().optBoolean("Interior walls");
    }

    public boolean hasExteriorWallInsulation() {
        return getInsulationJson() == null ? false : getInsulationJson().optBoolean("Exterior walls");
    }

    /**
     * Another event-only getter: null means there is no user event, not a negative answer.
     */
    public String getLedLighting() {
        HMUserEvent userEvent = findUserEvent("led_lighting");
        return userEvent != null ? userEvent.value : null;
    }

    public String getBuiltinWardrobes() {
        HMUserEvent userEvent = findUserEvent("builtin_wardrobes");
        return userEvent != null ? userEvent.value : null;
    }

    public String getWaterfront() {
        HMUserEvent userEvent = findUserEvent("waterfront");
        return userEvent != null ? userEvent.value : null;
    }

    public String getGas() {
        HMUserEvent userEvent = findUserEvent("gas");
        return userEvent != null ? userEvent.value : null;
    }

    public String getWoodFloors() {
        HMUserEvent userEvent = findUserEvent("wood_floors");
        return userEvent != null ? userEvent.value : null;
    }

    public String getLaundryRoom() {
        HMUserEvent userEvent = findUserEvent("laundry_room");
        return userEvent != null ? userEvent.value : null;
    }

    /**
     * Same parse-or-null rule as the heating and insulation helpers.
     */
    private JSONObject getOutdoorSpaceJson() {
        HMUserEvent userEvent = findUserEvent("outdoor_space");
        if (userEvent != null) {
            try {
                return new JSONObject(userEvent.value);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public boolean hasPrivateGarden() {
        // An absent event, malformed JSON, and a missing or false key all give false.
        return getOutdoorSpaceJson() == null ? false : getOutdoorSpaceJson().optBoolean("Private garden");
    }

    public boolean hasSharedGarden() {
        return getOutdoorSpaceJson() == null ? false : getOutdoorSpaceJson().optBoolean("Shared garden");
    }

    public boolean hasRoofTerrace() {
        return getOutdoorSpaceJson() == null ? false : getOutdoorSpaceJson().optBoolean("Roof terrace");
    }

    public boolean hasBalcony() {
        return getOutdoorSpaceJson() == null ? false : getOutdoorSpaceJson().optBoolean("Balcony");
    }

    public boolean hasSwimmingPool() {
        return getOutdoorSpaceJson() == null ? false : getOutdoorSpaceJson().optBoolean("Swimming pool");
    }

    /**
     * Leaves every field at its Java default: null, zero or false.
     */
    public HMPropertyDetail() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because values are read
        // back by position; a new field has to be added at the same place in both.
        dest.writeString(this.propertyId);
        dest.writeDouble(this.numBathrooms);
        dest.writeInt(this.numBedrooms);
        dest.writeInt(this.numCarSpaces);
        dest.writeInt(this.decadeBuilt);
        dest.writeString(this.buildingConstruction);
        dest.writeString(this.buildingCondition);
        dest.writeInt(this.floorArea);
        dest.writeDouble(this.landArea);
        // Booleans travel as a byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.hasDeck ? (byte) 1 : (byte) 0);
        dest.writeString(this.viewType);
        dest.writeString(this.viewScope);
        dest.writeString(this.contour);
        dest.writeDouble(this.capitalValue);
        dest.writeDouble(this.improvementValue);
        dest.writeDouble(this.landValue);
        dest.writeDouble(this.estimatedValue);
        dest.writeDouble(this.bathEstimate);
        dest.writeInt(this.bedEstimate);
        dest.writeString(this.suburbId);
        dest.writeString(this.cityId);
        dest.writeByte(this.claimed ? (byte) 1 : (byte) 0);
        // The list is read back with HMUserEvent's class loader, so its elements must be of a type
        // Parcel can write and restore.
        dest.writeList(this.userEvents);
        dest.writeString(this.estimatedValueRevisionDate);
        dest.writeString(this.displayEstimatedValueShort);
        dest.writeString(this.displayEstimatedLowerValueShort);
        dest.writeString(this.displayEstimatedUpperValueShort);
    }

    protected HMPropertyDetail(Parcel in) {
        this.propertyId = in.readString();
        this.numBathrooms = in.readDouble();
        this.numBedrooms = in.readInt();
        this.numCarSpaces = in.readInt();
        this.decadeBuilt = in.readInt();
        this.buildingConstruction = in.readString();
        this.buildingCondition = in.readString();
        this.floorArea = in.readInt();
        this.landArea = in.readDouble();
        this.hasDeck = in.readByte() != 0;
        this.viewType = in.readString();
        this.viewScope = in.readString();
        this.contour = in.readString();
        this.capitalValue = in.readDouble();
        this.improvementValue = in.readDouble();
        this.landValue = in.readDouble();
        this.estimatedValue = in.readDouble();
        this.bathEstimate = in.readDouble();
        this.bedEstimate = in.readInt();
        this.suburbId = in.readString();
        this.cityId = in.readString();
        this.claimed = in.readByte() != 0;
        // A fresh list is created because readList appends into a list it is given rather than
        // returning one.
        this.userEvents = new ArrayList<>();
        in.readList(this.userEvents, HMUserEvent.class.getClassLoader());
        this.estimatedValueRevisionDate = in.readString();
        this.displayEstimatedValueShort = in.readString();
        this.displayEstimatedLowerValueShort = in.readString();
        this.displayEstimatedUpperValueShort = in.readString();
    }

    private String describeConstructionMaterial(char constructionMaterial) {
        // Letters are matched case-sensitively: W gives the wood description, but w or any
        // unlisted letter gives null, which the getters pass on unchanged.
        switch (constructionMaterial) {
            case 'A':
                return "Aluminium, including aluminium-coated timber";
            case 'B':
                return "Brick, including clay and concrete bricks";
            case 'C':
                return "Concrete, including reinforced block and precast slab";
            case 'F':
                return "Fibrous cement, including flat or corrugated sheets and sidings";
            case 'G':
                return "Glass";
            case 'I':
                return "Iron, including steel and corrugated long-run";
            case 'M':
                return "All forms of fabric, bitumen, and butyl rubber";
            case 'P':
                return "Plastic";
            case 'R':
                return "Roughcast, including stucco and all modern texture coat finishes";
            case 'S':
                return "Stone";
            case 'T':
                return "Tiles, including all materials with a tile profile";
            case 'W':
                return "Wood in all forms";
            case 'X':
                return "Mixture of materials";
            default:
                return null;
        }
    }

    private String describeBuildingCondition(char conditionCode) {
        // Same case-sensitive lookup for the condition letters; any other character gives null.
        switch (conditionCode) {
            case 'A':
                return "Average";
            case 'F':
                return "Fair";
            case 'G':
                return "Good";
            case 'M':
                return "Mixed";
            case 'P':
                return "Poor";
            default:
                return null;
        }
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel and to allocate typed
     * arrays, so it must stay public and keep this name.
     */
    public static final Creator<HMPropertyDetail> CREATOR = new Creator<HMPropertyDetail>() {
        @Override
        public HMPropertyDetail createFromParcel(Parcel source) {
            return new HMPropertyDetail(source);
        }

        @Override
        public HMPropertyDetail[] newArray(int size) {
            return new HMPropertyDetail[size];
        }
    };
}
