/*
 * Holds the data of one submission as plain fields with getters and setters: media id and path,
 * address, description, category, contact details, a contact-requested flag and two coordinate
 * pairs, origin and chosen. Setters store values as given with no checks. The description, name,
 * mobile and email getters turn null into an empty string, while the other string getters can
 * return null.
 */
package sg.gov.lanvanix.mytransport.ui.snap;

public class SnapSubmission
	{
	private String mediaId;
	private String mediaPath;
	
	private String address;
	private String description;
	private String category;
	
	private String salutation;
	private String name;
	private String mobile;
	private String email;
	
	/**
	 * Both coordinate pairs stay 0.0 until set, and the getters report that value unchanged.
	 */
	private double originLatitude;
	private double originLongitude;
	
	private double latitude;
	private double longitude;
	
	/**
	 * False until setContactRequested is called.
	 */
	private boolean contactRequested;
	
	public SnapSubmission()
		{
		
		}
	
	public String getMediaId()
		{
		return mediaId;
		}
	
	public void setOriginLatitude(double originLatitude)
		{
		
		this.originLatitude = originLatitude;
		}
	
	public void setMediaId(String mediaId)
		{
		this.mediaId = mediaId;
		}
	
	public void setContactRequested(boolean contactRequested)
		{
		this.contactRequested = contactRequested;
		}
	
	public String getMediaPath()
		{
		return mediaPath;
		}
	
	public void setMediaPath(String mediaPath)
		{
		this.mediaPath = mediaPath;
		}
	
	public void setOriginLongitude(double originLongitude)
		{
		
		this.originLongitude = originLongitude;
		}
	
	public String getAddress()
		{
		return address;
		}
	
	public void setAddress(String address)
		{
		this.address = address;
		}
	
	public void setLatitude(double latitude)
		{
		this.latitude = latitude;
		}
	
	public String getCategory()
		{
		return category;
		}
	
	public void setCategory(String category)
		{
		this.category = category;
		}
	
	public String getDescription()
		{
		// Null becomes an empty string so callers can use the text without a null check; name,
		// mobile and email behave the same way.
		return description == null ? "" : description;
		}
	
	public void setLongitude(double longitude)
		{
		this.longitude = longitude;
		}
	
	public void setDescription(String description)
		{
		this.description = description;
		}
	
	public String getSalutation()
		{
		return salutation;
		}
	
	public void setSalutation(String salutation)
		{
		this.salutation = salutation;
		}
	
	public String getName()
		{
		return name == null ? "" : name;
		}
	
	public void setName(String name)
		{
		this.name = name;
		}
	
	public String getMobile()
		{
		return mobile == null ? "" : mobile;
		}
	
	public void setMobile(String mobile)
		{
		this.mobile = mobile;
		}
	
	public String getEmail()
		{
		return email == null ? "" : email;
		}
	
	public void setEmail(String email)
		{
		this.email = email;
		}
	
	public boolean isContactRequested()
		{
		return contactRequested;
		}
	
	public double getOriginLatitude()
		{
		return originLatitude;
		}
	
	public double getOriginLongitude()
		{
		return originLongitude;
		}
	
	public double getLatitude()
		{
		return latitude;
		}
	
	public double getLongitude()
		{
		return longitude;
		}
	
	}
