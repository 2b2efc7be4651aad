/*
 * Holds one bus stop entry that ORMLite stores as a row of the "Buses" table and that Android can
 * also pass between components as a Parcelable. ORMLite uses the no-argument constructor when it
 * builds rows, and the eight-value constructor builds new entries. writeToParcel and the Parcel
 * constructor copy the eight non-id fields in one fixed order. Latitude and longitude are kept as
 * doubles, while distance is kept as text.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Buses")
public class Buses implements Parcelable
{
    /**
     * Rebuilds instances from a parcel by calling the Parcel constructor; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<Buses> CREATOR = new Parcelable.Creator<Buses>()
    {
        public Buses createFromParcel(Parcel in)
        {
            return new Buses("", in);
        }

        public Buses[] newArray(int size)
        {
            return new Buses[size];
        }
    };
    /**
     * ORMLite fills in this primary key on insert. It is not written to the parcel, so an instance
     * rebuilt from a parcel keeps the default 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String personName;
    @DatabaseField
    private String description;
    @DatabaseField
    private String bus_stop_id;
    @DatabaseField
    private String distance;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private String streetname;
    @DatabaseField
    private String imagePath;

    public Buses()
    {
        // needed by ormlite
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four strings, two doubles,
     * then two strings. Changing the order on one side without the other shifts every later value.
     */
    public Buses(String personName, Parcel in)
    {
        this.personName = in.readString();
        this.description = in.readString();
        this.bus_stop_id = in.readString();
        this.distance = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.streetname = in.readString();
        this.imagePath = in.readString();

    }

    /**
     * The bustop_name argument is stored in bus_stop_id, which getBus_stop_id returns and
     * setBus_stop_id replaces.
     */
    public Buses(String personName, String description, String bustop_name, String distance, double lattitude, double longitude, String streetname, String imagePath)
    {
        this.personName = personName;
        this.description = description;
        this.bus_stop_id = bustop_name;
        this.distance = distance;
        this.latitude = lattitude;
        this.longitude = longitude;
        this.streetname = streetname;
        this.imagePath = imagePath;
    }

    /**
     * The parcel carries no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getBus_stop_id()
    {
        return this.bus_stop_id;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String getDistance()
    {
        return this.distance;
    }

    public String getImagePath()
    {
        return this.imagePath;
    }

    public double getLattitude()
    {
        return this.latitude;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    public String getPersonName()
    {
        return this.personName;
    }

    public String getStreetname()
    {
        return this.streetname;
    }

    public void setBus_stop_id(String bustop_name)
    {
        this.bus_stop_id = bustop_name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDistance(String distance)
    {
        this.distance = distance;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public void setLattitude(double lattitude)
    {
        this.latitude = lattitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setPersonName(String personName)
    {
        this.personName = personName;
    }

    public void setStreetname(String streetname)
    {
        this.streetname = streetname;
    }

    /**
     * flags is not consulted, and every field is written unconditionally. Null strings survive the
     * round trip because Parcel.writeString accepts null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(this.personName);
        out.writeString(this.description);
        out.writeString(this.bus_stop_id);
        out.writeString(this.distance);
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        out.writeString(this.streetname);
        out.writeString(this.imagePath);

    }

}
