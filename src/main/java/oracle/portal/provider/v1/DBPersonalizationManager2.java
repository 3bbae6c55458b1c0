/*
 * Stores portlet personalization data as binary values in a database table, one row per path type
 * and reference path, with a separate search path column that prefix LIKE queries match on. The
 * data class set through setDataClass decides the encoding: a PersonalizationObject writes and
 * reads its own bytes, and any other Serializable goes through Java object serialization. Each
 * public operation checks access through the portlet's security manager, takes a connection from
 * ConnectionManager with auto-commit off, and runs statements built by initSqlStatements. It then
 * commits or rolls back and releases the connection. setDataClass must run before any call that
 * binds the data class name (create, read, write, exists, copy), and setConnection before any
 * database call.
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
import java.util.Locale;

import oracle.portal.utils.v1.ConnectionManager;
import oracle.portal.utils.v1.ConnectionManagerException;
import oracle.portal.utils.v1.MultiByteEncoder;
import oracle.webdb.utils.SimpleStringBuffer;

public class DBPersonalizationManager2 implements PortletPersonalizationManager
{
    private static final String      TRUE_STRING                = "Y";
    /**
     * Bound to the path_type column so that default rows and per-user rows for the same reference
     * never match each other's queries.
     */
    private static final String                DEFAULT_PATH_TYPE          = "oracle.portal.personalization.v2.default";
    private static final String                USER_PATH_TYPE             = "oracle.portal.personalization.v2.user";
    /**
     * Joins path parts; the trailing separator on each search prefix keeps a LIKE on
     * "12/5/prefs/%" from also matching a reference named "prefs2".
     */
    private static final String                SEPARATOR_CHAR             = "/";
    private static final String                WILDCARD_CHAR              = "%";
    /**
     * Parameter order for every statement built from these clauses is path_type first, then the
     * path, then data_class when present; prepareWhere relies on this order.
     */
    private static final String                SINGLE_WHERE_CLAUSE        = "WHERE path_type = ? AND reference_path = ?";
    private static final String                SINGLE_VALID_WHERE_CLAUSE  = "WHERE path_type = ? AND reference_path = ? AND data_class = ?";
    private static final String                MULTI_WHERE_CLAUSE         = "WHERE path_type = ? AND search_path like ?";
    private static final String                MULTI_VALID_WHERE_CLAUSE   = "WHERE path_type = ? AND search_path like ? AND data_class = ?";
    private static final String                DEFAULT_TABLE_NAME         = "jpdk_preference_store2";

	/**
	 * SQL texts that embed mTableName directly, so they are rebuilt by initSqlStatements whenever
	 * the table changes; only values are bound as parameters.
	 */
	private String                    mSelectSql;
    private String                    mSelectLockSql;
    private String                    mSelectMultiSql;
    private String                    mInsertSql;
    private String                    mUpdateSql;
    private String                    mDeleteSql;
    private String                    mDeleteAllSql;
    private String                    mDeleteMultiSql;

    /**
     * Set by setDataClass; its name is stored in and matched against the data_class column, so
     * rows written under another class are invisible to reads.
     */
    private Class                     mDataClass;
    private String                    mConnectionName;
    /**
     * False for PersonalizationObject data, which streams itself, and true for plain Serializable
     * data written with ObjectOutputStream.
     */
    private boolean                   mUseSerialization          = false;
    private String                    mTableName;


    /**
     * Builds the SQL at once against the default table, so the statements are usable even if
     * setTable is never called.
     */
    public DBPersonalizationManager2() throws ConnectionManagerException
    {
        mTableName = DEFAULT_TABLE_NAME;
        initSqlStatements();
    }

    /**
     * Instantiates the class once to probe which interface it implements, so it needs an
     * accessible no-argument constructor; a PersonalizationObject is chosen before Serializable if
     * it implements both.
     */
    public void setDataClass(String dataClass) throws PersonalizationException
    {
        Object class_instance = null;

        try {
            mDataClass = Class.forName(dataClass);
            class_instance = mDataClass.newInstance();
        }
        catch (ClassNotFoundException ex) {
            throw new PersonalizationException(ex);
        }
        catch (IllegalAccessException ex) {
            throw new PersonalizationException(ex);
        }
        catch (InstantiationException ex) {
            throw new PersonalizationException(ex);
        }

        if (class_instance instanceof PersonalizationObject) {
            mUseSerialization = false;
        }
        else if (class_instance instanceof Serializable) {
            mUseSerialization = true;
        }
        else {
            throw new PersonalizationException("PortletPersonalizationManager Data Class does not implement supported interface.");
        }
        
    }
    
    /**
     * Opens and releases one connection straight away, so an unknown or broken connection name
     * fails here as a PersonalizationException rather than on first use.
     */
    public void setConnection(String connection) throws PersonalizationException
    {
        mConnectionName = connection;
        try {
            releaseConnection(getConnection());
        }
        catch (IOException ex) {
            throw new PersonalizationException(ex);
        }
    }

    /**
     * The SQL is rebuilt only when the name differs ignoring case, so a change of case alone keeps
     * the current name and statements.
     */
    public void setTable(String table)
    {
    	if (!mTableName.equalsIgnoreCase(table)) {
        	mTableName = table;
        	initSqlStatements();
    	}
    }

    public void initInstance(Portlet portlet)
    {
        // do nothing
    }

    public void init(Portlet portlet)
    {
        // do nothing
    }

    /**
     * Only portlets that offer edit or edit-default screens can have stored data, so others return
     * without touching the database. Every default and user row under the provider/portlet prefix
     * is removed, e.g. provider 12 and portlet 5 give the pattern "12/5/%".
     */
    public void destroy(Portlet portlet) throws AccessControlException, IOException
    {
        if (!portlet.hasShowEdit() && !portlet.hasShowEditDefault()) {
            return;
        }
        
        Connection conn = getConnection();

        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(mDeleteAllSql);
            st.setString(1, DEFAULT_PATH_TYPE);
            st.setString(2, USER_PATH_TYPE);
            st.setString(3, getSearchPrefix(portlet) + WILDCARD_CHAR);
            st.executeUpdate();
            conn.commit();
        }
        catch (SQLException ex) {
            try {
                conn.rollback();
            }
            catch (SQLException ex2) {
            }
            throw new IOException(ex.getMessage());
        }
        finally {
            if (st != null) {
                closeStatement(st);
            }
            releaseConnection(conn);
        }
    }
    
    /**
     * The new object is built by createDataObject, so it is initialised for this reference before
     * being stored.
     */
    public void create(PortletReference ref, ProviderUser user)  throws IOException, PortletAlreadyExistsException, AccessControlException
    {
        // Create a new object using the pre-loaded data class and call the 
        // alternative create method to serialise.
 
        create(ref, createDataObject(ref), user);
    }
    
    /**
     * must_exist is false, so writeBytes can only report that a row already exists; the caught
     * PortletNotFoundException cannot arise on this path and is caught only to satisfy the checked
     * signature.
     */
    public void create(PortletReference ref, Object data, ProviderUser user)  throws PortletAlreadyExistsException, AccessControlException, IOException
    {
        checkAuthorization(ref, user);

        Connection conn = getConnection();
        try {
            writeDataObject(data, ref, conn, false /* must not already exist */);
        }
        catch (PortletNotFoundException ex) {
        }
        finally {
            releaseConnection(conn);
        }
    }
    
    /**
     * Database failures are reported as false, but a failed access check still propagates as
     * AccessControlException. The private exists matches data_class, so a row stored under another
     * class counts as absent.
     */
    public boolean exists(PortletReference ref, ProviderUser user) throws AccessControlException
    {
        checkAuthorization(ref, user);

        Connection conn = null;
        try {
            conn = getConnection();
            return exists(getReferencePath(ref), ref.isDefault(), conn);
        }
        catch (IOException ex) {
            return false;
        }
        finally {
            if (conn != null) {
                releaseConnection(conn);
            }
        }
    }

    /**
     * Access is checked before a connection is taken, so a refused caller never holds one; the
     * connection is released even when reading throws.
     */
    public Object read(PortletReference ref, ProviderUser user) throws  PortletNotFoundException, AccessControlException, IOException
    {
        checkAuthorization(ref, user);

        Object ret_obj = null;
        Connection conn = getConnection();
        try {
            ret_obj = readDataObject(ref, conn);
        }
        finally {
        	releaseConnection(conn);
        }
        return ret_obj;
    }

    /**
     * must_exist is true, so only PortletNotFoundException can come back from writeBytes, and the
     * caught PortletAlreadyExistsException cannot arise here.
     */
    public void write(PortletReference ref, Object data, ProviderUser user)  throws IOException, PortletNotFoundException, AccessControlException
    {
        checkAuthorization(ref, user);

        Connection conn = getConnection();
        try {
            writeDataObject(data, ref, conn, true /* must already exist */);
        }
        catch (PortletAlreadyExistsException ex) {
        }
        finally {
            releaseConnection(conn);
        }
    }

    /**
     * A default reference removes every row, default and per-user, whose search path starts with
     * the reference prefix, such as "12/5/prefs/%". A user reference removes only its own row by
     * exact reference path.
     */
    public void destroy(PortletReference ref, ProviderUser user) throws PortletNotFoundException, AccessControlException, IOException
    {
        checkAuthorization(ref, user);

        Connection conn = getConnection();
        PreparedStatement st = null;
        try {
            if (ref.isDefault()) {
                st = conn.prepareStatement(mDeleteAllSql);
                String path = getSearchPrefix(ref) + WILDCARD_CHAR;
                st.setString(1, DEFAULT_PATH_TYPE);
                st.setString(2, USER_PATH_TYPE);
                st.setString(3, path);
                st.executeUpdate();
            }
            else {
                st = prepareWhere(conn, 1, mDeleteSql, false, getReferencePath(ref));
                st.executeUpdate();
            }
            conn.commit();
        }
        catch (SQLException ex) {
            try {
                conn.rollback();
            }
            catch (SQLException ex2) {
            }
            throw new IOException(ex.getMessage());
        }
        finally {
            if (st != null) {
                closeStatement(st);
            }
            releaseConnection(conn);
        }
    }

    /**
     * Both references must pass the access check and be of the same kind. For default references
     * every locale row is copied, with its locale prefix re-attached under the target name. The
     * target rows are deleted first, in the same transaction.
     */
    public void copy(PortletReference fromRef, PortletReference toRef, ProviderUser user) throws PortletNotFoundException, AccessControlException, IOException
    {
        checkAuthorization(fromRef, user);
        checkAuthorization(toRef, user);

        Connection conn = getConnection();
        PreparedStatement delete_st = null; 
        PreparedStatement query_st = null;
        PreparedStatement update_st = null;
        String from_ref = getReferencePath(fromRef);
        boolean is_default = fromRef.isDefault();
        // For default copies the target reference path is the bare suffix, e.g. "/prefs2/5/12",
        // because each copied row gets its own locale prefix prepended in the loop below.
        String to_ref = is_default ? getReferenceSuffix(toRef) : getReferencePath(toRef);
        String to_search = is_default ? getSearchPrefix(toRef) : getSearchPath(toRef);

        try {
            // Existence is tested against the source row of the current data class, and before the
            // kind check, so a missing source wins over a mismatch.
            if (!exists(from_ref, is_default, conn)) {
                throw new PortletNotFoundException();
            }
            if (is_default != toRef.isDefault()) {
                throw new AccessControlException("PortletReference mismatch");
            }
            try {
                byte[] buffer;
                // delete all personalization objects with the 'To' Reference prefix
                // and create each selected personalization object again in the 'To'
                // reference path. For default references multiple matching objects
                // are possible, one per locale.

                // delete existing 'To' path
                if (is_default) {
                    // Default copies clear every default row under the target prefix and select
                    // every source locale row of the current data class.
                    delete_st = prepareWhere(conn, 1, 
                        mDeleteMultiSql, is_default, to_search + WILDCARD_CHAR);
                    query_st = prepareWhere(conn, 1,
                        mSelectMultiSql, is_default, getSearchPrefix(fromRef) 
                        + WILDCARD_CHAR, true);
                }
                else {
                    delete_st = prepareWhere(conn, 1, mDeleteSql, is_default, to_ref);
                    query_st = prepareWhere(conn, 1, mSelectSql, is_default, from_ref, true);
                }
                delete_st.executeUpdate();
                
                // start the insert statement, bound with the current data class
                update_st = prepareWhere(conn, 3, mInsertSql, is_default, to_ref, true);

                // The actual copy operation, iterate over all the Objects that should be 
                // copied and insert them into the to_path with their leading path part kept
                ResultSet st_result = query_st.executeQuery();
                // Column 1 is the stored value and, for default copies, column 2 is the locale
                // part of the source reference path.
                if (st_result.next()) {
                    do {
                        buffer = st_result.getBytes(1);
                        // The length is passed explicitly because the stream is built from the
                        // in-memory byte array.
                        update_st.setBinaryStream(2, new ByteArrayInputStream(buffer), buffer.length);
                        if (is_default) {
                            String from_name = st_result.getString(2);
                            // A reference path that starts with "/" (the default locale) gives a
                            // zero-length substr, which the database returns as NULL. That row
                            // gets the target prefix and suffix unchanged.
                            if (from_name == null) {
                                update_st.setString(1, to_search);
                                update_st.setString(4, to_ref);
                            }
                            else {
                                // E.g. from_name "fr_CA" with target "prefs2" gives search_path
                                // "12/5/prefs2/fr_CA" and reference_path "fr_CA/prefs2/5/12", the
                                // same forms getSearchPath and getReferencePath build.
                                update_st.setString(1, to_search + from_name);
                                update_st.setString(4, from_name + to_ref);
                            }
                        }
                        else {
                            // For user copies the target reference path was already bound by
                            // prepareWhere, so only the search path changes per row.
                            update_st.setString(1, to_search);
                        }
                        // insert the selected records for the copied object
                        update_st.executeUpdate();
                    } while (st_result.next());
                    // The delete and all inserts are committed together after the last row has
                    // been inserted.
                    conn.commit();
                }
            }
            catch (SQLException ex) {
                try {
                    conn.rollback();
                }
                catch (SQLException ex2) {
                }
                throw new IOException(ex.getMessage());
            }
        }
        finally {
            if (delete_st != null) closeStatement(delete_st);
            if (query_st != null) closeStatement(query_st);
            if (update_st != null) closeStatement(update_st);
            releaseConnection(conn);
        }
    }

    // PRIVATE METHODS
    private void initSqlStatements()
    {
        // One buffer is reused for every statement, so each block ends by resetting its length to
        // zero.
        SimpleStringBuffer buf = new SimpleStringBuffer();

        // create the SELECT SQL statement
        buf.append("SELECT long_value FROM ");
        buf.append(mTableName);
        buf.append(" ");
        buf.append(SINGLE_VALID_WHERE_CLAUSE);
        mSelectSql = buf.toString();
        buf.setLength(0);

        // create the SELECT LOCK SQL statement
        // selects the data class and locks the row
        buf.append("SELECT data_class FROM ");
        buf.append(mTableName);
        buf.append(" ");
        buf.append(SINGLE_WHERE_CLAUSE);
        buf.append(" FOR UPDATE");
        mSelectLockSql = buf.toString();
        buf.setLength(0);

        // create the SELECT LIKE SQL statement
        // sub-string of the reference_path is returned for default
        // personalization objects (everything up to the first "/" in the path)
        // so that it can be kept when the objects are copied.
        buf.append("SELECT long_value, substr(reference_path, 1, instr(reference_path, '");
        buf.append(SEPARATOR_CHAR);
        buf.append("')-1) FROM ");
        buf.append(mTableName);
        buf.append(" ");
        buf.append(MULTI_VALID_WHERE_CLAUSE);
        mSelectMultiSql = buf.toString();
        buf.setLength(0);

        // create the INSERT SQL statement
        buf.append("INSERT INTO ");
        buf.append(mTableName);
        buf.append(" (search_path, long_value, path_type, reference_path, data_class) ");
        buf.append("VALUES (?, ?, ?, ?, ?)");
        mInsertSql = buf.toString();
        buf.setLength(0);

        // create the UPDATE statement
        buf.append("UPDATE ");
        buf.append(mTableName);
        // search_path, long_value and data_class take indexes 1 to 3, so the WHERE parameters
        // start at index 4.
        buf.append(" SET search_path = ?, long_value = ?, data_class = ? ");
        buf.append(SINGLE_WHERE_CLAUSE);
        mUpdateSql = buf.toString();
        buf.setLength(0);

        // create the DELETE statement
        buf.append("DELETE FROM ");
        buf.append(mTableName);
        buf.append("  ");
        buf.append(SINGLE_WHERE_CLAUSE);
        mDeleteSql = buf.toString();
        buf.setLength(0);

        // create the DELETE ALL statement
        buf.append("DELETE FROM ");
        buf.append(mTableName);
        buf.append("  ");
        // Matches both path types in a single statement, so removing a portlet or default
        // reference also removes the user rows below it.
        buf.append("WHERE path_type IN (?, ?) AND search_path LIKE ?");
        mDeleteAllSql = buf.toString();
        buf.setLength(0);

        // create the DELETE MULTI statement
        buf.append("DELETE FROM ");
        buf.append(mTableName);
        buf.append("  ");
        buf.append(MULTI_WHERE_CLAUSE);
        mDeleteMultiSql = buf.toString();
        buf.setLength(0);
    }

    /**
     * Auto-commit is switched off so that each caller's commit or rollback covers all of its
     * statements as one unit. A connection that fails during setup is handed back before the
     * IOException is thrown.
     */
    private Connection getConnection() throws IOException
    {
        Connection conn = null;
        try {
            conn = ConnectionManager.getConnection(mConnectionName);
            if (conn == null) {
                throw new IOException("Connection Manager does not know about a connection called '"+mConnectionName+"'");
            }
            if (conn.getAutoCommit()) {
                conn.setAutoCommit(false);
            }
            return conn;
        }
        catch (SQLException ex) {
            if (conn != null) {
                releaseConnection(conn);
            }
            throw new IOException("Database error initialising connection '"+mConnectionName+"': "+ex.getMessage());
        }
        catch (ConnectionManagerException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private void releaseConnection(Connection conn)
    {
        ConnectionManager.releaseConnection(mConnectionName, conn);
    }

    private void closeStatement(Statement st)
    {
        try {
            st.close();
        }
        catch (SQLException ex) {}
    }

    /**
     * A portlet without a security manager allows every caller. A reference the security manager
     * cannot find is also treated as refused access.
     */
    private void checkAuthorization(PortletReference ref, ProviderUser user) throws AccessControlException
    {
        Portlet parent = ref.getPortlet();
        PortletSecurityManager sm = parent.getSecurityManager();
        try {
            if (sm != null &&  !sm.hasAccess(ref, user)) {
                throw new AccessControlException();
            }
        }
        catch (PortletNotFoundException ex) {
            throw new AccessControlException();
        }
    }
    
    /**
     * E.g. reference "prefs" on portlet 5 of provider 12 gives "/prefs/5/12"; the leading
     * separator lets a locale or user prefix be joined directly in front.
     */
    private String getReferenceSuffix(PortletReference ref)
    {
        SimpleStringBuffer path = new SimpleStringBuffer();
        // append the portlet reference name
        path.append(SEPARATOR_CHAR);
        path.append(ref.getName());
        // append the parent portlet id
        path.append(SEPARATOR_CHAR);
        path.append(ref.getPortlet().getId());
        // append the provider id
        path.append(SEPARATOR_CHAR);
        path.append(ref.getProvider().getProviderId());
        
        return path.toString();
    } 
    
    /**
     * Default references in a non-default locale get the locale first, e.g. "fr_CA/prefs/5/12".
     * The default locale gives just "/prefs/5/12". User references are prefixed with the encoded
     * customization name.
     */
    private String getReferencePath(PortletReference ref)
    {
        SimpleStringBuffer path = new SimpleStringBuffer();
        if (ref.isDefault()) {
            Locale locale = ref.getLocale();
            Locale default_locale = ref.getDefaultLocale();
            if (locale != null && (default_locale == null || !locale.equals(default_locale))) {
                path.append(getLanguagePath(locale));
            }
        }
        else {
            // append the customization name (username) as encoded UTF string
            path.append(MultiByteEncoder.encodeUTF(
                ref.getUserCustomization().getName()));
        }
        // append the various portlet references in the suffix form
        path.append(getReferenceSuffix(ref));
        return path.toString();
    }

    /**
     * Provider id first, then portlet id, each followed by a separator, e.g. "12/5/"; this is the
     * widest prefix used in deletes.
     */
    private String getSearchPrefix(Portlet portlet)
    {
        SimpleStringBuffer search_path = new SimpleStringBuffer();
        // append the provider id
        search_path.append(portlet.getProvider().getProviderId());
        search_path.append(SEPARATOR_CHAR);
        // append the portlet id
        search_path.append(portlet.getId());
        search_path.append(SEPARATOR_CHAR);

        return search_path.toString();
    }

    private String getSearchPrefix(PortletReference ref)
    {
        SimpleStringBuffer search_path = new SimpleStringBuffer(getSearchPrefix(ref.getPortlet()));
        // append the name of the PortletReference
        search_path.append(ref.getName());
        search_path.append(SEPARATOR_CHAR);

        return search_path.toString();
    }

    /**
     * Same qualifier as getReferencePath but appended to the prefix, e.g. "12/5/prefs/fr_CA", so
     * prefix LIKE searches can find every locale or user of one reference.
     */
    private String getSearchPath(PortletReference ref)
    {
        SimpleStringBuffer search_path = new SimpleStringBuffer(getSearchPrefix(ref));
        if (ref.isDefault()) {
            Locale locale = ref.getLocale();
            Locale default_locale = ref.getDefaultLocale();
            if (locale != null && (default_locale == null || !locale.equals(default_locale))) {
                search_path.append(getLanguagePath(locale));
            }
        }
        else {
            // append the customization name (username) as encoded UTF string
            search_path.append(MultiByteEncoder.encodeUTF(
                ref.getUserCustomization().getName()));
        }
        return search_path.toString();
    }

    /**
     * E.g. French Canada gives "fr_CA" and a locale with only a language, such as German, gives
     * "de".
     */
    private String getLanguagePath(Locale locale)
    {
        String language = locale.getLanguage();
        String country =  locale.getCountry();
        
        if (country == null || country.length() == 0) {
            return language;
        }
        else {
            return (language + "_" + country);
        }
    }
    
    /**
     * Runs inside the caller's transaction and does not commit. The row is locked first so that
     * the existence check and the following UPDATE or INSERT act on the same state.
     */
    private void writeBytes(PortletReference ref, Connection conn, boolean must_exist, byte[] bytes) throws SQLException, PortletAlreadyExistsException, PortletNotFoundException
    {
        PreparedStatement select_st = null;
        PreparedStatement update_st = null;
        
        String path = getReferencePath(ref);
        boolean is_default = ref.isDefault();
        try {
            boolean exists;

            // SELECT statement needs to lock the record for update
            select_st = prepareWhere(conn, 1, mSelectLockSql, is_default, path);
            ResultSet rs = select_st.executeQuery();
            boolean found = rs.next();
            // a record holding a different data class counts as missing for the
            // existence checks, but is still overwritten by an UPDATE below
            exists = found && rs.getString(1).equals(mDataClass.getName());
            if (must_exist) {
                if (!exists) {
                    throw new PortletNotFoundException();
                }
            }
            else {
                if (exists) {
                    throw new PortletAlreadyExistsException();
                }
            }
            // found rather than exists decides the statement, so a locked row holding another data
            // class is updated in place instead of getting a second row.
            if (found) {
                // if the record exists, we'll have got a matching lock now
                update_st = prepareWhere(conn, 4, mUpdateSql, is_default, path);
                update_st.setString(3, mDataClass.getName());
            }
            else {
                // no record then insert a new one
                update_st = prepareWhere(conn, 3, mInsertSql, is_default, path, true);
            }
            // binding the search_path is the same for both INSERT and UPDATE
            update_st.setString(1, getSearchPath(ref));
            // binds the input bytes to the long_value parameter
            update_st.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
            update_st.executeUpdate();
        }
        finally {
            if (select_st != null) {
                closeStatement(select_st);
            }
            if (update_st != null) {
                closeStatement(update_st);
            }
        }
    }
    
    private void writeDataObject(Object data, PortletReference ref, Connection conn,
        boolean must_exist) throws PortletAlreadyExistsException, PortletNotFoundException, IOException
    {
        // The whole value is built in memory so that its byte length is known before it is bound
        // to the statement.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            if (!mUseSerialization) {
                ((PersonalizationObject)data).write(bos);
            }
            else {
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(data);
            }
            
            bos.close();
            
            writeBytes(ref, conn, must_exist, bos.toByteArray());

            // Clearing the reference stops the error handler from closing the stream a second time
            // once the bytes have been handed over.
            bos = null;

            // The row lock taken in writeBytes is held until this commit, or until the rollback
            // below.
            conn.commit();            
        }
        catch (Exception e) {
            try {
                if (bos != null) {
                    bos.close();
                }
                conn.rollback();
            } catch (Exception e2) {
            }
            // Existence failures pass through unchanged after the rollback; every other failure is
            // logged with the reference path and wrapped in an IOException.
            if (e instanceof PortletAlreadyExistsException) {
                throw (PortletAlreadyExistsException)e;
            }
            if (e instanceof PortletNotFoundException) {
                throw (PortletNotFoundException)e;
            }
            ref.getProvider().log("Error creating LONG with path '" + getReferencePath(ref) + "' : " + e.getMessage());
            throw new IOException(e.getMessage());
        }
    }

    private Object readDataObject(PortletReference ref, Connection conn) throws IOException, PortletNotFoundException
    {
        Object ret_obj = null;
        InputStream in_stream = null;
        String path = getReferencePath(ref);
        PreparedStatement st = null;
        try {
            // The query matches data_class, so a row stored under another class is reported as not
            // found.
            st = prepareWhere(conn, 1, mSelectSql, ref.isDefault(), path, true);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                in_stream = rs.getBinaryStream(1);
                if (!mUseSerialization) {
                    // A PersonalizationObject is first created and initialised for this reference,
                    // then fills itself from the stream; serialized data replaces the object
                    // entirely.
                    ret_obj = createDataObject(ref);
                    ((PersonalizationObject)ret_obj).read(in_stream);
                }
                else {
                    ObjectInputStream ois = new ObjectInputStream(in_stream);
                    ret_obj = ois.readObject();
                }
            }
            else {
                throw new PortletNotFoundException();
            }
        }
        catch (PortletNotFoundException pe) {
            // Rethrown before the general handler so a missing row is not logged and wrapped as an
            // IOException.
            throw pe;
        }
        catch (Exception ex) {
            ref.getProvider().log("Error reading from LONG with path '" + getReferencePath(ref) + "' : " + ex.getMessage());
            throw new IOException(ex.getMessage());
        }
        finally {
            // The stream is closed before its statement, and close failures are ignored so that
            // the statement is still closed.
            try {
                if (in_stream != null) {
                    in_stream.close();
                }
            }
            catch (Exception e) {}
            if (st != null) {
                closeStatement(st);
            }
        }
        return ret_obj;
    }
    
    /**
     * Needs mDataClass and a public no-argument constructor. Any failure, including a failed init,
     * is logged and turned into an IOException.
     */
    private Object createDataObject(PortletReference ref) throws IOException
    {
        Object data = null;
        try {
            data = mDataClass.newInstance();
            if (!mUseSerialization) {
                PersonalizationObject p_ref = (PersonalizationObject)data;
                p_ref.init(ref);
                p_ref.setReferencePath(getReferencePath(ref));
            }
            else {
                // Serializable data is initialised only when it is also a CustomizationObject;
                // other classes are returned as freshly constructed.
                if (data instanceof CustomizationObject) {
                    ((CustomizationObject)data).init(ref);
                }
            }
            return data;
        }
        catch (Exception e) {
            ref.getProvider().log("DBPersonalizationManager2 Error instantiating "+mDataClass.getName()+" : "+e.getMessage());
            throw new IOException(e.getMessage());
        }
    }

    /**
     * True only when a row exists for this path type and path under the current data class name.
     */
    private boolean exists(String path, boolean is_default, Connection conn) throws IOException
    {
        PreparedStatement st = null;
        try {
            st = prepareWhere(conn, 1, mSelectSql, is_default, path, true);
            ResultSet rs = st.executeQuery();
            return rs.next();
        }
        catch (SQLException ex) {
            throw new IOException(ex.getMessage());
        }
        finally {
            if (st != null) {
                closeStatement(st);
            }
        }
    }

    private PreparedStatement prepareWhere(Connection conn, int param_index, String sql, 
        boolean is_default, String path) throws SQLException
    {
        return prepareWhere(conn, param_index, sql, is_default, path, false);
    }

    /**
     * Binds path_type, then the path, then optionally the data class name at consecutive indexes
     * from param_index, e.g. 3 binds indexes 3, 4 and 5 of the INSERT. The caller owns the
     * returned statement and must close it.
     */
    private PreparedStatement prepareWhere(Connection conn, int param_index, String sql,
            boolean is_default, String path, boolean use_data_class) throws SQLException
    {
        PreparedStatement st = conn.prepareStatement(sql);
        st.setString(param_index++, is_default ? DEFAULT_PATH_TYPE : USER_PATH_TYPE);
        st.setString(param_index++, path);
        if (use_data_class) {
            st.setString(param_index++, mDataClass.getName());
        }
        return st;
    }
    
}
