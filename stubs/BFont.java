/* A small stand-in for Processing's alpha font: the un-gzipped bytes of a .vlw file.
   Ramen draws no text, so nothing renders it. */
public class BFont
{
  byte[] data;

  BFont( byte[] d ) { data = d; }
}
