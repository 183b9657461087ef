/*
 * Models one property listing, built either from an API JSON object or from a Parcel so it can
 * travel in intent extras. The JSON form reads the top-level fields and, when present, the address
 * and cover image from a nested "property_details" object. The listing date and featured date are
 * private, and a listing counts as featured whenever it has a featured date.
 */
package nz.co.selvevan.agent.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import nz.co.selvevan.agent.android.helpers.DateUtils;

import org.json.JSONObject;

public class HMPropertyListing implements Parcelable {
	/**
	 * rank defaults to 0 and is never set from JSON; only the Parcel constructor restores it.
	 */
	public int rank = 0;
	public String id;
	public String propertyId;
	public String address;
	public String coverImageUrl;
	public String displayPrice;
	public Double price;

	private Date date;
	private Date featuredAt;


	/**
	 * Fields must be read in exactly the order writeToParcel writes them, and a date long of -1
	 * means null.
	 */
	protected HMPropertyListing(Parcel in) {
		id = in.readString();
		propertyId = in.readString();
		address = in.readString();
		coverImageUrl = in.readString();
		displayPrice = in.readString();
		// readValue is used so that a null price comes back as null.
		price = (Double) in.readValue(Double.class.getClassLoader());
		long time = in.readLong();
		date = time == -1 ? null : new Date(time);
		time = in.readLong();
		featuredAt = time == -1 ? null : new Date(time);
		rank = in.readInt();
	}

	public HMPropertyListing(JSONObject json) {
		this.id = json.optString("id");
		this.propertyId = json.optString("property_id");
		this.displayPrice = json.optString("display_price");
		// optDouble returns NaN when "price" is missing or not numeric, so in that case price is
		// NaN rather than null.
		this.price = json.optDouble("price");

		// Both dates are parsed with the yyyy-MM-dd pattern; what an empty or malformed value
		// gives depends on DateUtils.parseDate.
		this.date = DateUtils.parseDate(json.optString("date"), "yyyy-MM-dd");
		this.featuredAt = DateUtils.parseDate(json.optString("featured_at"), "yyyy-MM-dd");

		// isNull is true for both a missing key and a JSON null, and in either case address and
		// cover image stay null.
		if (!json.isNull("property_details")) {
			JSONObject propertyDetails = json.optJSONObject("property_details");
			this.address = propertyDetails.optString("address");
			this.coverImageUrl = propertyDetails.optString("cover_image_url");
		}
	}

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public boolean isFeatured() {
		return featuredAt != null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(propertyId);
		dest.writeString(address);
		dest.writeString(coverImageUrl);
		dest.writeString(displayPrice);
		// writeValue keeps a null price distinct from any number.
		dest.writeValue(price);

		dest.writeLong(date != null ? date.getTime() : -1);
		dest.writeLong(featuredAt != null ? featuredAt.getTime() : -1);

		// rank is written last, matching the read order.
		dest.writeInt(rank);
	}

	public static final Creator<HMPropertyListing> CREATOR = new Creator<HMPropertyListing>() {
		@Override
		public HMPropertyListing createFromParcel(Parcel in) {
			return new HMPropertyListing(in);
		}

		@Override
		public HMPropertyListing[] newArray(int size) {
			return new HMPropertyListing[size];
		}
	};


}
