/*
 * Wraps a StringBuilder and returns this from each append, so calls chain; for example, new
 * SimpleStringBuffer().append("id=").append(42L) gives "id=42".
 */
package oracle.webdb.utils;

/**
 * A string buffer whose append calls can be chained.
 */
public class SimpleStringBuffer
{
  private final StringBuilder mBuffer;

  public SimpleStringBuffer()
  {
    mBuffer = new StringBuilder();
  }

  public SimpleStringBuffer(int capacity)
  {
    mBuffer = new StringBuilder(capacity);
  }

  public SimpleStringBuffer(String s)
  {
    // A null s makes the StringBuilder constructor throw NullPointerException.
    mBuffer = new StringBuilder(s);
  }

  public SimpleStringBuffer append(String s)
  {
    // A null s appends the four characters null.
    mBuffer.append(s);
    return this;
  }

  public SimpleStringBuffer append(char c)
  {
    mBuffer.append(c);
    return this;
  }

  public SimpleStringBuffer append(int i)
  {
    mBuffer.append(i);
    return this;
  }

  public SimpleStringBuffer append(long l)
  {
    mBuffer.append(l);
    return this;
  }

  public SimpleStringBuffer append(char[] chars, int offset, int length)
  {
    // Copies chars[offset] up to chars[offset + length - 1]; bounds outside the array throw
    // IndexOutOfBoundsException.
    mBuffer.append(chars, offset, length);
    return this;
  }

  public int length()
  {
    return mBuffer.length();
  }

  public char charAt(int index)
  {
    return mBuffer.charAt(index);
  }

  public void setLength(int length)
  {
    // A shorter length truncates; a longer one pads with '\0' characters.
    mBuffer.setLength(length);
  }

  public String toString()
  {
    return mBuffer.toString();
  }
}
