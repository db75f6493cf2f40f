/* A small stand-in for Processing's alpha image: an image read from a GIF, with its size. */
import java.awt.image.BufferedImage;

public class BImage
{
  BufferedImage image;
  int width;
  int height;

  BImage( BufferedImage img )
  {
    image = img;
    width = img.getWidth();
    height = img.getHeight();
  }
}
