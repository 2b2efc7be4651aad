/*
 * Holds one ticker message: body text, a hyperlink, and display styling such as color, font
 * weight, and home background and font colors. fromSoapResponse builds a fresh instance in the
 * receiver's namespace and reads six children through SoapParser.getString. Each value is kept as
 * the raw string from the response, and no color or weight parsing happens here. The setters store
 * the field, and those that call addProperty use the field's own name as the key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TickerMessage extends org.b.a.m
  implements SoapEntity
{
  private String body;
  private String color;
  private String fontWeight;
  private String homeBgColor;
  private String homeFontColor;
  private String hyperlink;
  private String type;

  public TickerMessage(String namespace)
  {
    super(namespace, "TickerMessage");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    // Fields are read in the order body, color, background color, font color, weight, link, so
    // addProperty receives the keys in that order.
    TickerMessage tickerMessage = new TickerMessage(this.namespace);
    tickerMessage.setBody(SoapParser.getString(response, "body"));
    tickerMessage.setColor(SoapParser.getString(response, "color"));
    tickerMessage.setHomeBgColor(SoapParser.getString(response, "homeBgColor"));
    tickerMessage.setHomeFontColor(SoapParser.getString(response, "homeFontColor"));
    tickerMessage.setFontWeight(SoapParser.getString(response, "fontWeight"));
    tickerMessage.setHyperlink(SoapParser.getString(response, "hyperlink"));
    return tickerMessage;
  }

  public String getBody()
  {
    return this.body;
  }

  public String getColor()
  {
    return this.color;
  }

  public String getFontWeight()
  {
    return this.fontWeight;
  }

  public String getHomeBgColor()
  {
    return this.homeBgColor;
  }

  public String getHomeFontColor()
  {
    return this.homeFontColor;
  }

  public String getHyperlink()
  {
    return this.hyperlink;
  }

  public String getType()
  {
    return this.type;
  }

  /**
   * Stores the value and also hands it to addProperty under "body"; assigning the field directly
   * would skip that step.
   */
  public void setBody(String body)
  {
    this.body = body;
    addProperty("body", body);
  }

  public void setColor(String color)
  {
    this.color = color;
    addProperty("color", color);
  }

  public void setFontWeight(String fontWeight)
  {
    this.fontWeight = fontWeight;
    addProperty("fontWeight", fontWeight);
  }

  public void setHomeBgColor(String homeBgColor)
  {
    this.homeBgColor = homeBgColor;
    addProperty("homeBgColor", homeBgColor);
  }

  public void setHomeFontColor(String homeFontColor)
  {
    this.homeFontColor = homeFontColor;
    addProperty("homeFontColor", homeFontColor);
  }

  public void setHyperlink(String hyperlink)
  {
    this.hyperlink = hyperlink;
    addProperty("hyperlink", hyperlink);
  }

  public void setType(String type)
  {
    this.type = type;
  }
}
