/*
 * Holds one key/value text pair read from a response. fromSoapResponse creates a new TextLib in
 * the receiver's namespace and fills it from the "key" and "value" children. Each setter stores
 * its field and passes it to addProperty under the same name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TextLib extends org.b.a.m
  implements SoapEntity
{
  private String key;
  private String value;

  public TextLib(String namespace)
  {
    super(namespace, "TextLib");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    TextLib textLib = new TextLib(this.namespace);
    textLib.setKey(SoapParser.getString(response, "key"));
    textLib.setValue(SoapParser.getString(response, "value"));
    return textLib;
  }

  public String getKey()
  {
    return this.key;
  }

  public String getValue()
  {
    return this.value;
  }

  public void setKey(String key)
  {
    this.key = key;
    addProperty("key", key);
  }

  public void setValue(String value)
  {
    this.value = value;
    addProperty("value", value);
  }
}
