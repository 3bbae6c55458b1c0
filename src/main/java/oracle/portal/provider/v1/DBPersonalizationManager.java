/*
 * Stores portlet customization objects as byte columns in a database table, one row per reference
 * path and locale, with default references marked by default_flag 'Y'. setDataClass chooses
 * between the object's own read/write methods and Java serialization, and the stored class name
 * lets rows written for another class be treated as absent. Each public operation checks access
 * through the portlet's security manager and takes a connection with auto-commit off. It then runs
 * prepared statements built by initSqlStatements, and commits or rolls back before releasing the
 * connection. setDataClass and setConnection must run before any read or write, because the
 * statements bind _dataClass and _connectionName.
 */
package oracle.portal.provider.v1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;

import oracle.portal.utils.v1.ConnectionManager;
import oracle.portal.utils.v1.ConnectionManagerException;
import oracle.portal.utils.v1.MultiByteEncoder;
import oracle.webdb.utils.SimpleStringBuffer;

public class DBPersonalizationManager
  implements PortletPersonalizationManager
{
  private static final String _TRUE = "Y";
  
  /**
   * Bound as path_type in every statement, so rows of other path types in a shared table are never
   * read, changed or deleted.
   */
  private static final String _PATH_TYPE = "oracle.portal.personalization";
  
  private static final String _SEPARATOR = "/";
  private static final String _WILDCARD = "%";
  
  private static final String _SINGLE_WHERE = 
    "WHERE path_type = ? AND locale = ? AND reference_path = ?";
  
  private static final String _SINGLE_VALID_WHERE = 
    "WHERE path_type = ? AND locale = ? AND reference_path = ? AND data_class = ?";
  
  private static final String _MULTI_WHERE = 
    "WHERE path_type = ? AND default_flag = 'Y' AND reference_path = ?";
  
  private static final String _MULTI_VALID_WHERE = 
    "WHERE path_type = ? AND default_flag = 'Y' AND reference_path = ? AND data_class = ?";
  
  private static final String _DEFAULT_TABLE = "jpdk_preference_store";
  
  private String _selectSql;
  private String _selectLockSql;
  private String _selectMultiSql;
  private String _insertSql;
  private String _updateSql;
  private String _deleteSql;
  private String _deleteAllSql;
  private String _deleteMultiSql;
  /**
   * Both the class instantiated for new objects and the value bound as data_class; stays null
   * until setDataClass succeeds.
   */
  private Class _dataClass;
  private String _connectionName;
  /**
   * False means the data class implements PersonalizationObject and handles its own bytes; true
   * means ObjectOutputStream/ObjectInputStream are used.
   */
  private boolean _serializable = false;
  private String _tableName = "jpdk_preference_store";
  
  public DBPersonalizationManager()
    throws ConnectionManagerException
  {
    // Builds all SQL against the default table, so the manager works even if setTable is never
    // called.
    initSqlStatements();
  }
  
  public void setDataClass(String className)
    throws PersonalizationException
  {
    Object o = null;
    try
    {
      this._dataClass = Class.forName(className);
      // Creating one throwaway instance checks early that the class has an accessible no-argument
      // constructor; later reads and creates depend on that.
      o = this._dataClass.newInstance();
    }
    catch (ClassNotFoundException e)
    {
      throw new PersonalizationException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new PersonalizationException(e);
    }
    catch (InstantiationException e)
    {
      throw new PersonalizationException(e);
    }
    // A class implementing PersonalizationObject keeps _serializable false even if it is also
    // Serializable, so its own read/write methods take priority.
    if (!(o instanceof PersonalizationObject)) {
      if ((o instanceof Serializable)) {
        this._serializable = true;
      } else {
        throw new PersonalizationException("PortletPersonalizationManager Data Class does not implement supported interface.");
      }
    }
  }
  
  public void setConnection(String connectionName)
    throws PersonalizationException
  {
    this._connectionName = connectionName;
    try
    {
      // Fetching and at once releasing a connection checks that the name is known to
      // ConnectionManager now, rather than at the first read or write.
      Connection conn = getConnection();
      releaseConnection(conn);
    }
    catch (IOException e)
    {
      throw new PersonalizationException(e);
    }
  }
  
  public void setTable(String tableName)
  {
    // The comparison ignores case, so switching between names that differ only in case keeps the
    // existing SQL.
    if (!this._tableName.equalsIgnoreCase(tableName))
    {
      this._tableName = tableName;
      initSqlStatements();
    }
  }
  
  public void initInstance(Portlet portlet) {}
  
  public void init(Portlet portlet) {}
  
  public void destroy(Portlet portlet)
    throws AccessControlException, IOException
  {
    // A portlet with neither edit mode is skipped and the database is left untouched.
    if ((portlet.hasShowEdit()) || (portlet.hasShowEditDefault()))
    {
      Connection conn = getConnection();
      PreparedStatement stmt = null;
      try
      {
        stmt = conn.prepareStatement(this._deleteAllSql);
        
        // The search path begins with provider id and portlet id, so the LIKE pattern
        // "providerId/portletId/%" removes rows for every reference name, user and locale of this
        // portlet.
        String searchPrefix = getSearchPrefix(portlet);
        searchPrefix = searchPrefix + "%";
        
        stmt.setString(1, "oracle.portal.personalization");
        stmt.setString(2, searchPrefix);
        stmt.executeUpdate();
        conn.commit();
      }
      catch (SQLException e)
      {
        try
        {
          conn.rollback();
        }
        catch (SQLException se) {}
        throw new IOException(e.getMessage());
      }
      finally
      {
        if (stmt != null) {
          closeStatement(stmt);
        }
        releaseConnection(conn);
      }
    }
  }
  
  public void create(PortletReference portlet, ProviderUser user)
    throws IOException, PortletAlreadyExistsException, AccessControlException
  {
    Object obj = createDataObject(portlet);
    create(portlet, obj, user);
  }
  
  public void create(PortletReference portlet, Object obj, ProviderUser user)
    throws PortletAlreadyExistsException, AccessControlException, IOException
  {
    checkAuthorization(portlet, user);
    Connection conn = getConnection();
    try
    {
      // With exists false, writeBytes only throws PortletAlreadyExistsException, so the
      // PortletNotFoundException catch below never runs and only satisfies the checked signature.
      writeDataObject(obj, portlet, conn, false);
    }
    catch (PortletNotFoundException pnfe) {}finally
    {
      releaseConnection(conn);
    }
  }
  
  public boolean exists(PortletReference portlet, ProviderUser user)
    throws AccessControlException
  {
    checkAuthorization(portlet, user);
    Connection conn = null;
    try
    {
      conn = getConnection();
      // True only when a row exists for this locale and the current data class; a failure to
      // connect or query also ends in false, because the IOException is caught and the method
      // falls through.
      return exists(getReferencePath(portlet), portlet.getLocale(), conn);
    }
    catch (IOException e) {}finally
    {
      if (conn != null) {
        releaseConnection(conn);
      }
    }
    return false;
  }
  
  public Object read(PortletReference portlet, ProviderUser user)
    throws PortletNotFoundException, AccessControlException, IOException
  {
    checkAuthorization(portlet, user);
    Connection conn = getConnection();
    Object obj = null;
    try
    {
      obj = readDataObject(portlet, conn);
    }
    finally
    {
      releaseConnection(conn);
    }
    return obj;
  }
  
  public void write(PortletReference portlet, Object obj, ProviderUser user)
    throws IOException, PortletNotFoundException, AccessControlException
  {
    checkAuthorization(portlet, user);
    Connection conn = getConnection();
    try
    {
      // With exists true, writeBytes only throws PortletNotFoundException, so the
      // PortletAlreadyExistsException caught below cannot occur.
      writeDataObject(obj, portlet, conn, true);
    }
    catch (PortletAlreadyExistsException paee) {}finally
    {
      releaseConnection(conn);
    }
  }
  
  public void destroy(PortletReference portlet, ProviderUser user)
    throws PortletNotFoundException, AccessControlException, IOException
  {
    checkAuthorization(portlet, user);
    Connection conn = getConnection();
    PreparedStatement stmt = null;
    try
    {
      // A default reference is removed together with every user customization under its name, for
      // all locales, because the search prefix ends at the reference name.
      if (portlet.isDefault())
      {
        stmt = conn.prepareStatement(this._deleteAllSql);
        
        String searchPrefix = getSearchPrefix(portlet);
        searchPrefix = searchPrefix + "%";
        stmt.setString(1, "oracle.portal.personalization");
        stmt.setString(2, searchPrefix);
        stmt.executeUpdate();
      }
      else
      {
        // A non-default reference deletes only the single row for its user path and locale,
        // whatever data class it holds.
        stmt = prepareSingleWhere(conn, 1, this._deleteSql, portlet.getLocale(), getReferencePath(portlet));
        stmt.executeUpdate();
      }
      conn.commit();
    }
    catch (SQLException e)
    {
      try
      {
        conn.rollback();
      }
      catch (SQLException se) {}
      throw new IOException(e.getMessage());
    }
    finally
    {
      if (stmt != null) {
        closeStatement(stmt);
      }
      releaseConnection(conn);
    }
  }
  
  public void copy(PortletReference source, PortletReference dest, ProviderUser user)
    throws PortletNotFoundException, AccessControlException, IOException
  {
    checkAuthorization(source, user);
    checkAuthorization(dest, user);
    Connection conn = getConnection();
    PreparedStatement deleteStmt = null;
    PreparedStatement selectStmt = null;
    PreparedStatement insertStmt = null;
    
    String srcpath = getReferencePath(source);
    String destpath = getReferencePath(dest);
    String destSearchPath = getSearchPath(dest);
    boolean ismultiple = source.isDefault();
    
    Locale locale = source.getLocale();
    try
    {
      // The source must hold a row with the current data class at the source locale, even in the
      // default case where all locales are copied afterwards.
      if (!exists(srcpath, locale, conn)) {
        throw new PortletNotFoundException();
      }
      // Copying between a default and a non-default reference is refused, since their rows differ
      // in default_flag and path shape.
      if (ismultiple != dest.isDefault()) {
        throw new AccessControlException("PortletReference mismatch");
      }
      try
      {
        // Default references are copied for every locale, others only for the source locale
        if (ismultiple)
        {
          // For default references all default rows of the destination path are cleared in every
          // locale, and all source locales are selected.
          deleteStmt = prepareMultiWhere(conn, 1, this._deleteMultiSql, destpath);
          selectStmt = prepareMultiValidWhere(conn, 1, this._selectMultiSql, srcpath);
        }
        else
        {
          deleteStmt = prepareSingleWhere(conn, 1, this._deleteSql, locale, destpath);
          selectStmt = prepareSingleValidWhere(conn, 1, this._selectSql, locale, srcpath);
        }
        // Existing destination rows are removed first, so the inserts below cannot clash with rows
        // left from an earlier copy.
        deleteStmt.executeUpdate();
        // Starting at 4 binds path_type, locale, reference_path and data_class to insert
        // parameters 4 to 7, leaving 1 to 3 for flag, search path and bytes.
        insertStmt = prepareSingleValidWhere(conn, 4, this._insertSql, locale, destpath);
        
        ResultSet rs = selectStmt.executeQuery();
        if (rs.next())
        {
          if (ismultiple) {
            insertStmt.setString(1, "Y");
          } else {
            // A non-default row has a NULL default_flag, so the default_flag = 'Y' queries never
            // match it.
            insertStmt.setNull(1, Types.VARCHAR);
          }
          // The destination's search path is used, so later prefix deletes on the destination
          // portlet find the copied rows.
          insertStmt.setString(2, destSearchPath);
          do
          {
            // The whole value is read into memory and re-sent as a stream of known length.
            byte[] bytes = rs.getBytes(1);
            insertStmt.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
            if (ismultiple) {
              // Parameter 5 is the locale column; the value bound from the source locale is
              // replaced here by the row's own locale, so each copied row keeps its language.
              insertStmt.setString(5, rs.getString(2));
            }
            insertStmt.executeUpdate();
          } while (rs.next());
          conn.commit();
        }
      }
      catch (SQLException e)
      {
        try
        {
          conn.rollback();
        }
        catch (SQLException se) {}
        throw new IOException(e.getMessage());
      }
    }
    finally
    {
      if (deleteStmt != null) {
        closeStatement(deleteStmt);
      }
      if (selectStmt != null) {
        closeStatement(selectStmt);
      }
      if (insertStmt != null) {
        closeStatement(insertStmt);
      }
      releaseConnection(conn);
    }
  }
  
  private void initSqlStatements()
  {
    // One buffer is reused for every statement; setLength(0) after each toString starts the next
    // one empty.
    SimpleStringBuffer buf = new SimpleStringBuffer();
    

    buf.append("SELECT long_value FROM ");
    buf.append(this._tableName);
    buf.append(" ");
    buf.append("WHERE path_type = ? AND locale = ? AND reference_path = ? AND data_class = ?");
    
    this._selectSql = buf.toString();
    buf.setLength(0);
    

    buf.append("SELECT data_class FROM ");
    buf.append(this._tableName);
    buf.append(" ");
    buf.append("WHERE path_type = ? AND locale = ? AND reference_path = ?");
    
    // FOR UPDATE locks the matched row until commit or rollback, so the existence check and the
    // write in writeBytes cannot be interleaved with another writer of the same row.
    buf.append(" FOR UPDATE");
    
    this._selectLockSql = buf.toString();
    buf.setLength(0);
    

    buf.append("SELECT long_value, locale FROM ");
    buf.append(this._tableName);
    buf.append(" ");
    buf.append("WHERE path_type = ? AND default_flag = 'Y' AND reference_path = ? AND data_class = ?");
    
    this._selectMultiSql = buf.toString();
    buf.setLength(0);
    

    buf.append("INSERT INTO ");
    buf.append(this._tableName);
    // Column order fixes the parameter numbers: 1 default_flag, 2 search_path, 3 long_value, then
    // 4 to 7 match the where-clause binders with a start index of 4.
    buf.append(" (default_flag, search_path, long_value, path_type, locale, reference_path, data_class) ");
    
    buf.append("VALUES (?, ?, ?, ?, ?, ?, ?)");
    
    this._insertSql = buf.toString();
    buf.setLength(0);
    

    buf.append("UPDATE ");
    buf.append(this._tableName);
    // Parameters 1 to 4 are set by writeBytes; the where clause takes 5 to 7, bound by
    // prepareSingleWhere with a start index of 5.
    buf.append(" SET default_flag = ?, search_path = ?, long_value = ?, data_class = ? ");
    
    buf.append("WHERE path_type = ? AND locale = ? AND reference_path = ?");
    
    this._updateSql = buf.toString();
    buf.setLength(0);
    

    buf.append("DELETE FROM ");
    buf.append(this._tableName);
    buf.append("  ");
    buf.append("WHERE path_type = ? AND locale = ? AND reference_path = ?");
    
    this._deleteSql = buf.toString();
    buf.setLength(0);
    

    buf.append("DELETE FROM ");
    buf.append(this._tableName);
    buf.append("  ");
    // search_path is matched with LIKE, so callers pass a prefix ending in "%" to delete a whole
    // subtree of rows.
    buf.append("WHERE path_type = ? AND search_path LIKE ?");
    
    this._deleteAllSql = buf.toString();
    buf.setLength(0);
    

    buf.append("DELETE FROM ");
    buf.append(this._tableName);
    buf.append("  ");
    buf.append("WHERE path_type = ? AND default_flag = 'Y' AND reference_path = ?");
    
    this._deleteMultiSql = buf.toString();
  }
  
  private Connection getConnection()
    throws IOException
  {
    Connection conn = null;
    try
    {
      conn = ConnectionManager.getConnection(this._connectionName);
      if (conn == null) {
        throw new IOException(new StringBuffer().append("Connection Manager does not know about a connection called '").append(this._connectionName).append("'").toString());
      }
      // Auto-commit is turned off so that each public method decides when its statements are
      // committed or rolled back as one unit.
      if (conn.getAutoCommit()) {
        conn.setAutoCommit(false);
      }
      return conn;
    }
    catch (SQLException e)
    {
      // A connection obtained before a later SQL failure is handed back to the manager before the
      // IOException is thrown.
      if (conn != null) {
        releaseConnection(conn);
      }
      throw new IOException(new StringBuffer().append("Database error initialising connection '").append(this._connectionName).append("': ").append(e.getMessage()).toString());
    }
    catch (ConnectionManagerException e)
    {
      throw new IOException(e.getMessage());
    }
  }
  
  private void releaseConnection(Connection conn)
  {
    ConnectionManager.releaseConnection(this._connectionName, conn);
  }
  
  private void closeStatement(Statement stmt)
  {
    try
    {
      stmt.close();
    }
    catch (SQLException e) {}
  }
  
  private void checkAuthorization(PortletReference portlet, ProviderUser user)
    throws AccessControlException
  {
    // A portlet with no security manager allows every user; a PortletNotFoundException from the
    // check is reported as an access failure.
    PortletSecurityManager security = portlet.getPortlet().getSecurityManager();
    try
    {
      if ((security != null) && (!security.hasAccess(portlet, user))) {
        throw new AccessControlException();
      }
    }
    catch (PortletNotFoundException pnfe)
    {
      throw new AccessControlException();
    }
  }
  
  /**
   * Gives "/name/portletId/providerId"; getReferencePath puts the encoded user customization name
   * in front of it for non-default references.
   */
  private String getReferenceSuffix(PortletReference portlet)
  {
    SimpleStringBuffer suffix = new SimpleStringBuffer();
    suffix.append("/");
    suffix.append(portlet.getName());
    suffix.append("/");
    suffix.append(portlet.getPortlet().getId());
    suffix.append("/");
    suffix.append(portlet.getProvider().getProviderId());
    
    return suffix.toString();
  }
  
  private String getReferencePath(PortletReference portlet)
  {
    SimpleStringBuffer path = new SimpleStringBuffer();
    if (!portlet.isDefault()) {
      // Example: a user customization named "u1" on reference "p" yields "u1/p/7/42" when the
      // portlet id is 7 and the provider id is 42; a default reference gives "/p/7/42".
      path.append(MultiByteEncoder.encodeUTF(portlet.getUserCustomization().getName()));
    }
    path.append(getReferenceSuffix(portlet));
    
    return path.toString();
  }
  
  /**
   * Orders the parts from provider downward, the reverse of the reference path, so a prefix match
   * selects a provider's portlet and then its reference names.
   */
  private String getSearchPrefix(Portlet portlet)
  {
    SimpleStringBuffer path = new SimpleStringBuffer();
    path.append(portlet.getProvider().getProviderId());
    path.append("/");
    path.append(portlet.getId());
    
    path.append("/");
    return path.toString();
  }
  
  private String getSearchPrefix(PortletReference portlet)
  {
    SimpleStringBuffer path = new SimpleStringBuffer(getSearchPrefix(portlet.getPortlet()));
    

    path.append(portlet.getName());
    path.append("/");
    return path.toString();
  }
  
  private String getSearchPath(PortletReference portlet)
  {
    SimpleStringBuffer path = new SimpleStringBuffer(getSearchPrefix(portlet));
    if (!portlet.isDefault()) {
      // Example: provider 42, portlet 7, reference "p" and user "u1" give "42/7/p/u1"; a default
      // reference stops at "42/7/p/".
      path.append(MultiByteEncoder.encodeUTF(portlet.getUserCustomization().getName()));
    }
    return path.toString();
  }
  
  private String getLanguagePath(Locale locale)
  {
    // Example: a locale for English with country US gives "en_US", and English with no country
    // gives just "en"; this string is what the locale column holds.
    String lang = locale.getLanguage();
    String country = locale.getCountry();
    if ((country == null) || (country.length() == 0)) {
      return lang;
    }
    return new StringBuffer().append(lang).append("_").append(country).toString();
  }
  
  // exists == true: the row must already be there (write); false: it must not (create)
  private void writeBytes(PortletReference portlet, Connection conn, boolean exists, byte[] bytes)
    throws SQLException, PortletAlreadyExistsException, PortletNotFoundException
  {
    PreparedStatement selectLockStmt = null;
    PreparedStatement writeStmt = null;
    
    String path = getReferencePath(portlet);
    try
    {
      selectLockStmt = prepareSingleWhere(conn, 1, this._selectLockSql, portlet.getLocale(), path);
      
      ResultSet selectLockRS = selectLockStmt.executeQuery();
      boolean hasRows = selectLockRS.next();
      // A row that exists under another data class counts as not valid, but hasRows still routes
      // the write to an UPDATE, which replaces the row and its class name.
      boolean hasValidRow = (hasRows) && (selectLockRS.getString(1).equals(this._dataClass.getName()));
      if (exists)
      {
        if (!hasValidRow) {
          throw new PortletNotFoundException();
        }
      }
      else if (hasValidRow) {
        throw new PortletAlreadyExistsException();
      }
      if (hasRows)
      {
        // Starting at 5 binds the where clause after the four SET parameters; data_class is then
        // set at 4 by hand.
        writeStmt = prepareSingleWhere(conn, 5, this._updateSql, portlet.getLocale(), path);
        
        writeStmt.setString(4, this._dataClass.getName());
      }
      else
      {
        // No row at all means an INSERT, with the where-clause binder filling parameters 4 to 7.
        writeStmt = prepareSingleValidWhere(conn, 4, this._insertSql, portlet.getLocale(), path);
      }
      if (portlet.isDefault()) {
        writeStmt.setString(1, "Y");
      } else {
        writeStmt.setNull(1, Types.VARCHAR);
      }
      // The search path is rewritten on every write, so prefix deletes stay in line with the
      // current provider, portlet and reference name.
      writeStmt.setString(2, getSearchPath(portlet));
      writeStmt.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
      writeStmt.executeUpdate();
    }
    finally
    {
      if (selectLockStmt != null) {
        closeStatement(selectLockStmt);
      }
      if (writeStmt != null) {
        closeStatement(writeStmt);
      }
    }
  }
  
  private void writeDataObject(Object obj, PortletReference portlet, Connection conn, boolean exists)
    throws PortletAlreadyExistsException, PortletNotFoundException, IOException
  {
    // The object is converted to bytes before any database work, so a failure in the object's own
    // write leaves the table untouched.
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    try
    {
      if (!this._serializable)
      {
        PersonalizationObject pObj = (PersonalizationObject)obj;
        pObj.write(byteStream);
      }
      else
      {
        ObjectOutputStream objStream = new ObjectOutputStream(byteStream);
        objStream.writeObject(obj);
      }
      byteStream.close();
      writeBytes(portlet, conn, exists, byteStream.toByteArray());
      // Setting the stream to null after the bytes are taken stops the error path from closing it
      // again if the commit fails.
      byteStream = null;
      conn.commit();
    }
    catch (Exception e)
    {
      try
      {
        if (byteStream != null) {
          byteStream.close();
        }
        // Any failure rolls back, which also releases the FOR UPDATE lock taken in writeBytes.
        conn.rollback();
      }
      catch (Exception ex) {}
      // The two portlet exceptions are passed on unchanged for callers; every other failure is
      // logged through the provider and rethrown as IOException.
      if ((e instanceof PortletAlreadyExistsException)) {
        throw ((PortletAlreadyExistsException)e);
      }
      if ((e instanceof PortletNotFoundException)) {
        throw ((PortletNotFoundException)e);
      }
      Provider ref = portlet.getProvider();
      String msg = new StringBuffer().append("Error creating LONG with path '").append(getReferencePath(portlet)).append("' : ").append(e.getMessage()).toString();
      
      ref.log(msg);
      throw new IOException(e.getMessage());
    }
  }
  
  private Object readDataObject(PortletReference portlet, Connection conn)
    throws IOException, PortletNotFoundException
  {
    Object obj = null;
    InputStream byteStream = null;
    String path = getReferencePath(portlet);
    PreparedStatement stmt = null;
    try
    {
      // The data_class condition means rows stored under another class are reported as not found.
      stmt = prepareSingleValidWhere(conn, 1, this._selectSql, portlet.getLocale(), path);
      
      ResultSet rs = stmt.executeQuery();
      if (!rs.next()) {
        throw new PortletNotFoundException();
      }
      byteStream = rs.getBinaryStream(1);
      if (!this._serializable)
      {
        // A PersonalizationObject is first created and initialized with the portlet and reference
        // path, then filled from the stored bytes.
        obj = createDataObject(portlet);
        PersonalizationObject pObj = (PersonalizationObject)obj;
        pObj.read(byteStream);
      }
      else
      {
        ObjectInputStream objStream = new ObjectInputStream(byteStream);
        obj = objStream.readObject();
      }
    }
    catch (PortletNotFoundException e)
    {
      // Rethrown on its own so the general catch below does not turn a missing row into a logged
      // IOException.
      throw e;
    }
    catch (Exception e)
    {
      Provider ref = portlet.getProvider();
      String msg = new StringBuffer().append("Error reading from LONG with path '").append(getReferencePath(portlet)).append("' : ").append(e.getMessage()).toString();
      
      ref.log(msg);
      throw new IOException(e.getMessage());
    }
    finally
    {
      try
      {
        if (byteStream != null) {
          byteStream.close();
        }
      }
      catch (Exception e) {}
      // Closing the statement also closes the ResultSet that backs the binary stream, so the
      // stream is closed first.
      if (stmt != null) {
        closeStatement(stmt);
      }
    }
    return obj;
  }
  
  private Object createDataObject(PortletReference portlet)
    throws IOException
  {
    Object obj = null;
    try
    {
      // Each call gives a new instance, so create and read never share object state across
      // references.
      obj = this._dataClass.newInstance();
      if (!this._serializable)
      {
        PersonalizationObject pObj = (PersonalizationObject)obj;
        pObj.init(portlet);
        pObj.setReferencePath(getReferencePath(portlet));
      }
      else if ((obj instanceof CustomizationObject))
      {
        CustomizationObject cObj = (CustomizationObject)obj;
        cObj.init(portlet);
      }
      return obj;
    }
    catch (Exception e)
    {
      Provider ref = portlet.getProvider();
      String msg = new StringBuffer().append("DBPersonalizationManager Error instantiating ").append(this._dataClass.getName()).append(" : ").append(e.getMessage()).toString();
      
      ref.log(msg);
      throw new IOException(e.getMessage());
    }
  }
  
  private boolean exists(String refpath, Locale locale, Connection conn)
    throws IOException
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = prepareSingleValidWhere(conn, 1, this._selectSql, locale, refpath);
      
      ResultSet rs = stmt.executeQuery();
      // True when at least one row matches path, locale and the current data class.
      return rs.next();
    }
    catch (SQLException e)
    {
      throw new IOException(e.getMessage());
    }
    finally
    {
      if (stmt != null) {
        closeStatement(stmt);
      }
    }
  }
  
  private PreparedStatement prepareSingleWhere(Connection conn, int startIndex, String sql, Locale locale, String refpath)
    throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    // startIndex lets the same three where-clause parameters follow any SET or VALUES parameters
    // the statement needs first.
    int i = startIndex;
    stmt.setString(i++, "oracle.portal.personalization");
    stmt.setString(i++, getLanguagePath(locale));
    stmt.setString(i++, refpath);
    
    return stmt;
  }
  
  private PreparedStatement prepareSingleValidWhere(Connection conn, int startIndex, String sql, Locale locale, String refpath)
    throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    int i = startIndex;
    stmt.setString(i++, "oracle.portal.personalization");
    stmt.setString(i++, getLanguagePath(locale));
    stmt.setString(i++, refpath);
    // Binds the class name last, matching the data_class condition that ends each valid-where
    // clause.
    stmt.setString(i++, this._dataClass.getName());
    
    return stmt;
  }
  
  private PreparedStatement prepareMultiWhere(Connection conn, int startIndex, String sql, String refpath)
    throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    int i = startIndex;
    stmt.setString(i++, "oracle.portal.personalization");
    // The locale is not bound, so default-row statements built here reach every locale of the
    // path.
    stmt.setString(i++, refpath);
    
    return stmt;
  }
  
  private PreparedStatement prepareMultiValidWhere(Connection conn, int startIndex, String sql, String refpath)
    throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    int i = startIndex;
    stmt.setString(i++, "oracle.portal.personalization");
    stmt.setString(i++, refpath);
    stmt.setString(i++, this._dataClass.getName());
    
    return stmt;
  }
}
