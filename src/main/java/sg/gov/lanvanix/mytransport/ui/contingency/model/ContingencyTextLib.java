package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One text of the Find-My-Way text library (JSON "text_library" of the static data), looked up by
 * its key, e.g. "NO_EXIT_INFO".
 */
@DatabaseTable(tableName = "ContingencyTextLib")
public class ContingencyTextLib {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    @SerializedName("key")
    private String key;

    @DatabaseField
    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
