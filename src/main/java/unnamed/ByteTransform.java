/*
 * Base type for a step that maps one byte array to another through transform.
 */
package unnamed;

public abstract class ByteTransform
{

    public ByteTransform()
    {
    }

    public abstract byte[] transform(byte data[]);
}
