/*
 * Wraps Gson parsing so that malformed JSON or a type mismatch yields null instead of throwing.
 */
package sg.gov.lanvanix.mytransport.util;

import com.google.gson.Gson;

public class JsonHelper {
	
	private Gson gson = null;

	public JsonHelper()
	{
		gson = new Gson();
	}

	public <T> Object fromJson(String json,Class<T> classOfT)
	{
		Object _return = null;

		try
		{
			_return =  gson.fromJson(json, classOfT);
		}
		catch(Exception e)
		{
			_return = null;
		}

		return _return;
	}

}
