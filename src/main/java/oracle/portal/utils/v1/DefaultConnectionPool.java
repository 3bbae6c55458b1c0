/*
 * Pools JDBC connections for one named configuration entry. Settings arrive through the setters,
 * preInitialize binds the owning ConnectionManager and postInitialize insists on a name. The first
 * getConnection fills unset values from the manager and opens the minimum. Each call then hands
 * out the front free connection, opens one while under the maximum, or waits for releaseConnection
 * to return one. mLock guards the free list and the open count and is the monitor for that wait.
 */
package oracle.portal.utils.v1;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.driver.OracleConnection;
import oracle.portal.utils.xml.v1.InitializableXMLObject;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
* Implements a basic connection pool.
*
*/
class DefaultConnectionPool implements InitializableXMLObject
{
    private ConnectionManager       mParent;
    /**
     * Maps each connection opened here to a one-element array holding its last release time,
     * updated in place; release also uses it to recognise the pool's own connections.
     */
    private Hashtable               mLastUsedTimes;
    /**
     * Connections are taken from the front and appended on creation or release, so the front holds
     * the earliest added.
     */
    private Vector                  mFreeConnections;
    /**
     * Open connections, free or lent out; newConnection adds one and closeConnection removes one.
     */
    private int                     mCount;
    private Object                  mLock = new Object();
    private boolean                 mIsInitialized = false;
    private String                  mConnectionName;
    private String                  mUsername = "";
    private String                  mPassword = "";
    private String                  mDburl = "";
    private Class                   mDriverClass;
    /**
     * -1 means unset, and init replaces it with the manager's value.
     */
    private int                     mMinCount = -1;
    private int                     mMaxCount = -1;
    private int                     mMaxWaitTime = -1;
    private int                     mMaxIdleTime = -1;

    public DefaultConnectionPool()
    {
    }

    public void preInitialize(Object parent)
        throws NodeHandlerException
    {
        if (!(parent instanceof ConnectionManager))
            throw new NodeHandlerException("Parent of a DefaultConnectionPool must be a ConnectionManager");

        mParent = (ConnectionManager)parent;
    }

    public void postInitialize()
        throws NodeHandlerException
    {
        // A name is required because the manager files each pool under getName.
        if (mConnectionName == null)
            throw new NodeHandlerException("A connection without a name has been defined");
    }

    public void setName(String name)
    {
        mConnectionName = name;
    }

    public String getName()
    {
        return mConnectionName;
    }

    public void setUsername(String value)
    {
        mUsername = value;
    }

    public void setPassword(String value)
    {
        mPassword = value;
    }

    public void setDburl(String value)
    {
        mDburl = value;
    }

    public void setDriver(String value)
        throws ConnectionManagerException
    {
        try
        {
            // Loading here makes an unknown driver class fail while the configuration is
            // processed.
            mDriverClass = Class.forName(value);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new ConnectionManagerException(cnfe);
        }
    }

    public void setMinCount(int value)
    {
        mMinCount = value;
    }

    public void setMinCount(String value)
    {
        setMinCount(Integer.parseInt(value));
    }

    public void setMaxCount(int value)
    {
        mMaxCount = value;
    }

    public void setMaxCount(String value)
    {
        setMaxCount(Integer.parseInt(value));
    }

    /**
     * Example: 30 becomes 30000. -1 stays unscaled as the unset marker, and above 2147483 seconds
     * the int product overflows.
     */
    public void setMaxWaitTime(int seconds)
    {
        //millis; -1 stays, for the manager default
        mMaxWaitTime = (seconds == -1) ? -1 : seconds * 1000;
    }

    public void setMaxWaitTime(String value)
    {
        setMaxWaitTime(Integer.parseInt(value));
    }

    public void setMaxIdleTime(int seconds)
    {
        //millis; -1 stays, for the manager default
        mMaxIdleTime = (seconds == -1) ? -1 : seconds * 1000;
    }

    public void setMaxIdleTime(String value)
    {
        setMaxIdleTime(Integer.parseInt(value));
    }

    private void init()
        throws SQLException
    {
        // Runs only from getConnection, under mLock, and does nothing once a fill has completed.
        if (mIsInitialized)
            return;

        if (mParent == null)
            throw new SQLException("DefaultConnection Pool not initialized.");

        if (mMinCount == -1)
            mMinCount = mParent.getMinCount();

        if (mMaxCount == -1)
            mMaxCount = mParent.getMaxCount();

        if (mMaxWaitTime == -1)
            mMaxWaitTime = mParent.getMaxWaitTime();

        if (mMaxIdleTime == -1)
            mMaxIdleTime = mParent.getMaxIdleTime();

        // A fill that failed part way has left its open connections here, so they are kept.
        if (mFreeConnections == null)
        {
            // Sized for the maximum, the most connections the growth path opens.
            mLastUsedTimes = new Hashtable(mMaxCount);
            mFreeConnections = new Vector();
        }

        //initialize
        while (mCount < mMinCount)
        {
            // If this throws, mIsInitialized stays false and the next getConnection resumes the
            // fill from the current count. A minimum of 5 opens five connections, and a minimum of
            // 0 opens none.
            newConnection();
        }

        mIsInitialized = true;
    }

    public Connection getConnection()
        throws SQLException
    {
        int count = 0;
        long current;
        Connection result = null;

        synchronized(mLock)
        {
            //init pool if necessary
            if (!mIsInitialized)
                init();

            // One deadline serves both the wait for a free connection and the trimming of idle
            // ones.
            long endTime = System.currentTimeMillis() + mMaxWaitTime;

            if (mFreeConnections.isEmpty())
            {
                if (mCount < mMaxCount)
                {
                    newConnection();
                }
                else
                {
                    // notifyAll wakes every waiter and another may win the connection, so the loop
                    // rechecks and waits only the time left: with a 20000 ms limit and a wake at
                    // 5000 ms it waits 15000 more. Interrupts are swallowed.
                    while (mFreeConnections.isEmpty() && ((current = System.currentTimeMillis()) < endTime))
                    {
                        try
                        {
                            mLock.wait(endTime - current);
                        }
                        catch (InterruptedException ie)
                        {
                        }
                    }

                    if (mFreeConnections.isEmpty())
                    {
                        throw new SQLException("DefaultConnectionPool timed out waiting for a connection");
                    }
                }
            }

            //fetch a valid connection from the pool
            //mechanism is vector#firstElement()
            //must be synchronized
            do
            {
                Connection conn = (Connection)mFreeConnections.firstElement();
                mFreeConnections.removeElementAt(0);

                try
                {
                    // Rollback discards any transaction a previous user left open. A connection in
                    // auto-commit mode has none, and a driver may refuse to roll it back, so it is
                    // only asked for its mode. Either call doubles as a liveness check. On failure
                    // the connection is closed and dropped.
                    if (!conn.getAutoCommit())
                        conn.rollback();
                    result = conn;
                }
                catch (SQLException sqle)
                {
                    // closeConnection lowers mCount but leaves the free list alone. Example: with
                    // a minimum of 1 and one dead free connection, count is 0 after closing and
                    // the list is empty, so a new one is opened and count becomes 1. If that one
                    // also fails, 1 exceeds the list size 0 and the call gives up.
                    closeConnection(conn);

                    //bail if we have tried all available connections
                    if (count > mFreeConnections.size() )
                    {
                        StringBuffer sb = new StringBuffer("DefaultConnectionPool could not create a valid connection: ");
                        sb.append(sqle.getMessage());

                        throw new SQLException(sb.toString());
                    }

                    //make a new connection
                    if (mCount < mMinCount || mFreeConnections.isEmpty())
                    {
                        newConnection();
                        count++;
                    }
                }
            }
            while (result == null);

            //close excess connections
            while (mCount > mMinCount
                && !mFreeConnections.isEmpty()
                && ((current = System.currentTimeMillis()) < endTime))
            {
                // Trimming walks the free list from the front, closing connections idle longer
                // than mMaxIdleTime while more than the minimum are open. With a 3600000 ms limit,
                // a front connection released two hours ago is closed, and the first fresh one
                // stops the loop.
                Connection conn = (Connection)mFreeConnections.firstElement();

                if (current - ((long[])mLastUsedTimes.get(conn))[0] > mMaxIdleTime)
                {
                    closeConnection(conn);

                    //remove from vector
                    mFreeConnections.removeElementAt(0);    
                }
                else
                {
                    break;
                }
            }
        }

        return result;
    }

    public void releaseConnection(Connection conn)
    {
        //sanity check that connection came from this pool
        long[] time = (long[])mLastUsedTimes.get(conn);

        // The Hashtable lookup happens outside mLock; a connection without an entry, from
        // elsewhere or already closed by the pool, is ignored.
        if (time == null)
            return;

        // For the vendor driver's connection class, a PL/SQL block resets session package state.
        // Its errors are ignored so the connection is still returned, and it runs before taking
        // mLock so the round trip does not hold up other callers.
        if (conn instanceof OracleConnection)
        {
            PreparedStatement pstmt = null;

            try
            {
                pstmt = conn.prepareStatement("begin dbms_session.reset_package; end;");
                pstmt.executeUpdate();
            }
            catch (SQLException e) {}
            finally
            {
                if (pstmt != null)
                {
                    try { pstmt.close(); } catch (Exception ex) {}
                }
            }
        }

        synchronized(mLock)
        {
            time[0] = System.currentTimeMillis();

            mFreeConnections.addElement(conn);
            mLock.notifyAll();
        }
    }

    /*
       Opens a new connection with the configured driver and adds it to the
       free list and the last use bookkeeping.
     */
    private void newConnection()
        throws SQLException
    {
        Connection conn = null;

        try
        {
            Class drvrClass;
            if (mDriverClass == null)
                drvrClass = Class.forName("oracle.jdbc.driver.OracleDriver");
            else
                drvrClass = mDriverClass;

            // A fresh driver instance is created and registered on each call.
            Driver drvr = (Driver)drvrClass.newInstance();

            DriverManager.registerDriver(drvr);
            conn = DriverManager.getConnection(mDburl, mUsername, mPassword);
        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
        catch (Exception ex)
        {
            throw new SQLException(ex.toString());
        }

        // The stamp starts at creation, so a never-used connection also ages toward the idle
        // limit.
        long[] time = new long[]{System.currentTimeMillis()};
        mLastUsedTimes.put(conn, time);

        mFreeConnections.addElement(conn);
        mCount++;
    }

    private void closeConnection(Connection conn)
    {
        try
        {
            conn.close();
        }
        catch (SQLException sqle)
        {
        }

        //remove the last use entry
        mLastUsedTimes.remove(conn);
        // Callers remove the connection from the free list themselves.
        mCount--;
    }
}
