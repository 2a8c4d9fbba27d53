/*
 * Compresses caller-supplied bytes through the zlib Deflater it wraps. The constructor and reset
 * build that Deflater from the stored level and nowrap, setInput hands it the input, and finish
 * only sets a flag. Each deflate call then aims the Deflater at the caller's buffer and runs one
 * step, with Z_FINISH once the flag is set and Z_NO_FLUSH before. It returns how far the output
 * index moved.
 */
package com.jcraft.jzlib;

public class JDKDeflater {
    public static final int BEST_COMPRESSION=9;
    public static final int DEFAULT_COMPRESSION=-1;


    private Deflater def;
	private int level=DEFAULT_COMPRESSION;
	private boolean finish;
	private boolean nowrap=true;
	public JDKDeflater(int level, boolean nowrap) {
        try
        {
        		this.level=level;
        		this.nowrap=nowrap;
            def=new Deflater(level, nowrap);
        }
        catch(GZIPException ex)
        {
		throw new IllegalArgumentException(ex.getMessage(), ex);
	}
    }

    public void end() {
        def.end();
    }
    public void finish() {
        this.finish=true;
    }
    public boolean finished() {
        return def.finished();
    }
    public void reset() {
    	try
        {
    		// Clearing the flag means the next stream is not finished on its first deflate call.
    		finish=false;
        	def = new Deflater(level,nowrap);
        }
        catch(GZIPException ex)
        {
		ex.printStackTrace();
	}
    }
    public void setLevel(int level) {
    	throw new IllegalArgumentException("Resetting level is not supported.");
    }
    

    
    public void setInput(byte[] buf, int offset, int len) {
    	def.setInput(buf, offset, len,true);
    }

    public boolean needsInput() {
        return def.getAvailIn()<1;
    }
    
    public int deflate(byte[] output, int offset, int length) {
        def.setOutput(output, offset,length); 
        int oldPos=def.next_out_index;
		int flush=this.finish?JZlib.Z_FINISH:JZlib.Z_NO_FLUSH;
        def.deflate(flush);
        // For example, next_out_index moving from 100 to 140 returns 40.
        int bytesWritten=def.next_out_index-oldPos;
        return bytesWritten;
	}
}
