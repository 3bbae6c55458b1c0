package oracle.portal.provider.v1;

/**
 * Renders Portlets.
 */
public interface PortletRenderer
{

  // (predefined) CssItem names for this renderer class.
  public static final String PORTLET_HEADING_1 = "PortletHeading1";
  /**
   * The numbered CssItem names form series: headings 1 to 4 here and text styles 1 to 4 below.
   * Each value is the constant's own name in mixed case.
   */
  public static final String PORTLET_HEADING_2 = "PortletHeading2";
  public static final String PORTLET_HEADING_3 = "PortletHeading3";
  public static final String PORTLET_HEADING_4 = "PortletHeading4";

  public static final String PORTLET_HEADER_TEXT = "PortletHeaderText";
  public static final String PORTLET_SUBHEADER_TEXT = "PortletSubHeaderText";

  /**
   * Header and subheader items come in matching pairs, for text, links and colours.
   */
  public static final String PORTLET_HEADER_LINK = "PortletHeaderLink";
  public static final String PORTLET_SUBHEADER_LINK = "PortletSubHeaderLink";

  public static final String PORTLET_HEADER_COLOR = "PortletHeaderColor";
  public static final String PORTLET_SUBHEADER_COLOR = "PortletSubHeaderColor";
  public static final String PORTLET_BODY_COLOR = "PortletBodyColor";

  public static final String PORTLET_TEXT_1 = "PortletText1";
  public static final String PORTLET_TEXT_2 = "PortletText2";
  public static final String PORTLET_TEXT_3 = "PortletText3";
  public static final String PORTLET_TEXT_4 = "PortletText4";

  public static final String LEFT_CURVE = "LeftCurve";
  public static final String RIGHT_CURVE = "RightCurve";

  public static final String PAGE_COLOR = "PageColor";

  /** A MimeType representing HTML */
  public static final String TYPE_HTML = "text/html";
  /** A MimeType representing XML */
  public static final String TYPE_XML = "text/xml";
  /** A MimeType representing Oracle Mobile XML */
  public static final String TYPE_MOBILE = "text/vnd.oracle.mobilexml";
  

  /** Default encoding for data being streamed over the response. */
  public static final String DEFAULT_CHARACTER_ENCODING = "utf-8";


  /* PortletRenderRequest Modes */

  /** Mode used for presenting data. */                    
  public static final int MODE_SHOW = 1;    
  /** Mode used for presenting information about this Portlet. */                  
  public static final int MODE_ABOUT = 2;
  /** Mode used for allowing the user to customize this Portlet. */                 
  public static final int MODE_EDIT = 3;
  /** Mode used to present help. */                    
  public static final int MODE_HELP = 4;
  /** Mode used for allowing the administrator to customize this Portlet. */                    
  public static final int MODE_EDIT_DEFAULTS = 5;
  /** Mode used to impart additional information to the user. */
  public static final int MODE_SHOW_DETAILS = 6;
  /** Mode used to preview this Portlet. */
  public static final int MODE_PREVIEW = 7;
  /** Mode used for a link to this Portlet. */
  public static final int MODE_LINK = 8;

  /** The total number of modes available. */
  public static final int TOTAL_MODES = MODE_LINK;

  /* A list of human labels for the above modes */
  public static final String MODE_NAME_SHOW = "show";
  /**
   * Each name pairs with the MODE_ constant of the same suffix. Mode codes run from 1 (MODE_SHOW)
   * to 8 (MODE_LINK), so TOTAL_MODES is both the count and the highest code.
   */
  public static final String MODE_NAME_ABOUT = "about";
  public static final String MODE_NAME_EDIT = "edit";
  public static final String MODE_NAME_HELP = "help";
  /**
   * "edit_defaults" keeps the underscore of MODE_EDIT_DEFAULTS.
   */
  public static final String MODE_NAME_EDIT_DEFAULTS = "edit_defaults";
  /**
   * The name for MODE_SHOW_DETAILS is "details", not "show_details", so names cannot be derived by
   * lower-casing the constant's suffix.
   */
  public static final String MODE_NAME_SHOW_DETAILS = "details";
  public static final String MODE_NAME_PREVIEW = "preview";
  public static final String MODE_NAME_LINK = "link";


  /**
   * Render a single Portlet instance.
   *
   * @param r the PortletRenderRequest representing the portlet instance
   * @exception AccessControlException thrown when the user has no permission to access the 
   * Portlet configured by the given <code>PortletReference</code>.
   * @exception PortletNotFoundException thrown when the given Portlet configured
   * by the <code>PortletReference</code> can not be found
   * @exception PortletException thrown when the Portlet fails to render. 
   */					  
    public void render(PortletRenderRequest r) 
        throws PortletException, PortletNotFoundException, AccessControlException;



}
