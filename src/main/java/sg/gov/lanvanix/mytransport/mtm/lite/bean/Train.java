/*
 * Holds one train station entry that ORMLite stores as a row of the "Train" table and that Android
 * can also pass between components as a Parcelable. ORMLite uses the no-argument constructor when
 * it builds rows, and the nine-value constructor builds new entries. writeToParcel and the Parcel
 * constructor copy the nine non-id fields in one fixed order. The station's id, code, colour and
 * distance are all kept as strings, and only latitude and longitude are doubles.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Train")
public class Train implements Parcelable
{
    /**
     * Rebuilds instances from a parcel by calling the Parcel constructor; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<Train> CREATOR = new Parcelable.Creator<Train>()
    {
        public Train createFromParcel(Parcel in)
        {
            return new Train("", in);
        }

        public Train[] newArray(int size)
        {
            return new Train[size];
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
    private String name;
    @DatabaseField
    private String station_id;
    @DatabaseField
    private String station_code;
    @DatabaseField
    private String station_color;
    @DatabaseField
    private String distance;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private String imagePath;

    public Train()
    {
        // needed by ormlite
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, two doubles,
     * then one string. A field added or reordered on only one side shifts every later value.
     */
    public Train(String personName, Parcel in)
    {
        this.personName = in.readString();
        this.name = in.readString();
        this.station_id = in.readString();
        this.station_code = in.readString();
        this.station_color = in.readString();
        this.distance = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.imagePath = in.readString();
    }

    /**
     * personName goes through setPersonName, which only assigns, so it ends up the same as the
     * direct assignments that follow.
     */
    public Train(String personName, String name, String station_id, String station_code, String station_color,
            String distance, double lattitude, double longitude, String imagePath)
    {
        this.setPersonName(personName);
        this.name = name;
        this.station_id = station_id;
        this.station_code = station_code;
        this.station_color = station_color;
        this.distance = distance;
        this.latitude = lattitude;
        this.longitude = longitude;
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

    public String getName()
    {
        return this.name;
    }

    public String getPersonName()
    {
        return this.personName;
    }

    public String getStation_code()
    {
        return this.station_code;
    }

    public String getStation_color()
    {
        return this.station_color;
    }

    public String getStation_id()
    {
        return this.station_id;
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

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPersonName(String personName)
    {
        this.personName = personName;
    }

    public void setStation_code(String station_code)
    {
        this.station_code = station_code;
    }

    public void setStation_color(String station_color)
    {
        this.station_color = station_color;
    }

    public void setStation_id(String station_id)
    {
        this.station_id = station_id;
    }

    /**
     * flags is not consulted, and every field is written unconditionally. Null strings survive the
     * round trip because Parcel.writeString accepts null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(this.personName);
        out.writeString(this.name);
        out.writeString(this.station_id);
        out.writeString(this.station_code);
        out.writeString(this.station_color);
        out.writeString(this.distance);
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        out.writeString(this.imagePath);

    }
}
