/*
 * Carries one guide step, a description and a drawable resource id, through a Parcel so it can
 * travel in fragment arguments.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuide implements Parcelable {
  public String description;
  public int drawableResId;

  public WidgetGuide(String description, int drawableResId) {
    this.description = description;
    this.drawableResId = drawableResId;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.description);
    dest.writeInt(this.drawableResId);
  }

  /**
   * Reads the fields in the same order writeToParcel wrote them, string then int; changing the
   * order on either side alone would misread the data.
   */
  protected WidgetGuide(Parcel in) {
    this.description = in.readString();
    this.drawableResId = in.readInt();
  }

  public static final Creator<WidgetGuide> CREATOR = new Creator<WidgetGuide>() {
    @Override public WidgetGuide createFromParcel(Parcel source) {
      return new WidgetGuide(source);
    }

    @Override public WidgetGuide[] newArray(int size) {
      return new WidgetGuide[size];
    }
  };
}
