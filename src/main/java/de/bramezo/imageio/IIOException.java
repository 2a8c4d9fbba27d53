/*
 * IOException subtype that ImageIO throws to wrap failures from opening or reading an image
 * source; each constructor passes its arguments straight to IOException.
 */
package de.bramezo.imageio;

import java.io.IOException;

public class IIOException extends IOException
{

    public IIOException()
    {
        super();
    }

    public IIOException(String detailMessage)
    {
        super(detailMessage);
    }

    public IIOException(Throwable throwable)
    {
        super(throwable);
    }

    public IIOException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

}
