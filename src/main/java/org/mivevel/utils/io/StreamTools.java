/*
 * Static helpers that read an input stream to its end into a byte array and write bytes or text
 * into a file. Reading wraps the caller's stream in a BufferedInputStream and gathers fixed-size
 * blocks into a growable ByteArrayOutputStream until a read returns no more data.
 */
package org.mivevel.utils.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class StreamTools
{

   /**
    * The block size used by the overload that takes no block size.
    */
   private static final int DEFAULT_BLOCK_SIZE = 4096;

   private StreamTools()
   {
   }

   /**
    * Reads from a Stream and returns a byte array
    */
   public static byte[] readFromStream(
      InputStream i_Stream )
      throws IOException
   {
      return readFromStream(
         i_Stream, DEFAULT_BLOCK_SIZE );
   }

   /**
    * Reads from a Stream and returns a byte array,
    * reading blocks of the given size through
    * a BufferedInputStream
    * @param i_Stream - Stream to read from
    * @param i_block_size    - Size of each block read
    * @exception IOException If the read fails en route.
    */
   public static byte[] readFromStream(
      InputStream i_Stream,
      int i_block_size )
      throws IOException
   {
      // A null stream and block sizes of zero or less are rejected before any read.
      if( i_Stream == null )
      {
         throw new IllegalArgumentException( "Cannot read from null stream!" );
      }
      else if( i_block_size <= 0 )
      {
         throw new
            IllegalArgumentException(
            "Illegal block size : " + i_block_size );
      }
      else
      {
         // The caller's stream is not closed here.
         BufferedInputStream bufferedStream
            = new BufferedInputStream( i_Stream );
         byte[] data = new byte[i_block_size];
         int last_read = 0;
         ByteArrayOutputStream baos = new ByteArrayOutputStream();

         // read returns -1 at the end of the stream, and the loop also stops on a zero-length
         // read. For example, 10000 bytes read with 4096-byte blocks are appended in pieces of at
         // most 4096 bytes until all 10000 are gathered.
         while( ( last_read = bufferedStream.read( data ) ) > 0 )
         {
            baos.write( data, 0, last_read );
         }
         return baos.toByteArray();
      }
   }

   /**
    *         Writes an array of bytes into a given file
    */
   public static void writeToFile(
      File i_file,
      byte[] i_data )
      throws IOException
   {
      // Opening the stream replaces any existing content of the file.
      FileOutputStream fos = new FileOutputStream( i_file );
      try
      {
         fos.write( i_data );
         fos.flush();
      }
      finally
      {
         fos.close();
      }
   }

   /**
    *         Writes a string into a given file
    */
   public static void writeToFile(
      File i_file,
      String i_txt )
      throws IOException
   {
      FileOutputStream fos = new FileOutputStream( i_file );
      // Encodes the text with the platform's default charset, since no charset is given.
      OutputStreamWriter osw = new OutputStreamWriter( fos );
      try
      {
         osw.write( i_txt );
         osw.flush();
      }
      finally
      {
         // Closing the writer also closes the underlying file stream, even if the write failed.
         osw.close();
      }
   }

}
