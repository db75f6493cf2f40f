/* A small stand-in for Processing's alpha applet base: only what Ramen uses,
   drawn with Java2D into an ARGB image whose int array is pixels. */
import java.awt.*;
import java.awt.event.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.io.*;
import java.util.ArrayDeque;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;

public class BApplet extends Canvas
{
  static final float PI = (float)Math.PI;
  static final float TWO_PI = 2*PI;
  static final int POLYGON = 256;

  int width;
  int height;
  int[] pixels;
  int mouseX ,mouseY ,pmouseX ,pmouseY;
  boolean mousePressed;

  BufferedImage screen;
  Graphics2D g;
  float fps = 60;
  BFont textFont;
  float textSize;
  /* null is off */
  Color fillColor = Color.white;
  Color strokeColor = Color.black;
  ArrayDeque<Color[]> saved = new ArrayDeque<Color[]>();
  Path2D.Float shape;

  void setup() {}
  void loop() {}

  void size( int w ,int h )
  {
    width = w;
    height = h;
    screen = new BufferedImage( w ,h ,BufferedImage.TYPE_INT_ARGB );
    pixels = ((DataBufferInt)screen.getRaster().getDataBuffer()).getData();
    g = screen.createGraphics();
    g.setRenderingHint( RenderingHints.KEY_ANTIALIASING ,RenderingHints.VALUE_ANTIALIAS_OFF );
  }
  void framerate( float f ) { fps = f; }

  InputStream open( String name )
  {
    InputStream in = getClass().getClassLoader().getResourceAsStream( name );
    if( in==null ) throw new RuntimeException( "cannot find data file " + name );
    return in;
  }
  BImage loadImage( String name )
  {
    try { return new BImage( ImageIO.read( open( name ) ) ); }
    catch( IOException e ) { throw new UncheckedIOException( name ,e ); }
  }
  BFont loadFont( String name )
  {
    try { return new BFont( new GZIPInputStream( open( name ) ).readAllBytes() ); }
    catch( IOException e ) { throw new UncheckedIOException( name ,e ); }
  }
  void textFont( BFont font ,float size ) { textFont = font; textSize = size; }

  void fill( int argb ) { fillColor = new Color( argb ,true ); }
  void noFill() { fillColor = null; }
  /**
   * framerate only stores fps, and main reads fps once to start its timer, so a later call changes
   * nothing, unlike Processing, which changes the rate.
   */
  void stroke( float r ,float gr ,float b ) { strokeColor = new Color( (int)r ,(int)gr ,(int)b ); }
  void noStroke() { strokeColor = null; }
  void push() { saved.push( new Color[] { fillColor ,strokeColor } ); }
  void pop()
  {
    Color[] c = saved.pop();
    fillColor = c[0];
    strokeColor = c[1];
  }

  void image( BImage img ,float x ,float y ) { g.drawImage( img.image ,(int)x ,(int)y ,null ); }
  void rect( float x ,float y ,float w ,float h ) { paintShape( new Rectangle2D.Float( x ,y ,w ,h ) ); }
  /**
   * The kind argument is ignored in this stub: the vertices always make one closed polygon, filled
   * and outlined by endShape, whereas Processing draws according to the kind given.
   */
  void beginShape( int kind ) { shape = null; }
  void vertex( float x ,float y )
  {
    if( shape==null ) { shape = new Path2D.Float(); shape.moveTo( x ,y ); }
    else shape.lineTo( x ,y );
  }
  void endShape()
  {
    shape.closePath();
    paintShape( shape );
  }
  /* filled with the fill colour and outlined with the stroke colour, each when on */
  void paintShape( Shape s )
  {
    if( fillColor!=null ) { g.setColor( fillColor ); g.fill( s ); }
    if( strokeColor!=null ) { g.setColor( strokeColor ); g.draw( s ); }
  }

  float random( float high ) { return (float)Math.random()*high; }
  float random( float low ,float high ) { return low + random( high-low ); }
  float sqrt( float v ) { return (float)Math.sqrt( v ); }
  float sin( float v ) { return (float)Math.sin( v ); }
  float cos( float v ) { return (float)Math.cos( v ); }
  void print( String s ) { System.out.print( s ); }

  /* a frame: loop(), then the mouse of this frame becomes pmouse */
  void frame()
  {
    loop();
    pmouseX = mouseX;
    pmouseY = mouseY;
  }

  public void update( Graphics gr ) { paint( gr ); }
  public void paint( Graphics gr ) { gr.drawImage( screen ,0 ,0 ,null ); }

  /* the host: runs the sketch named by args[0] in a window */
  public static void main( String[] args ) throws Exception
  {
    BApplet a = (BApplet)Class.forName( args[0] ).getDeclaredConstructor().newInstance();
    a.setup();
    MouseAdapter m = new MouseAdapter() {
      public void mousePressed( MouseEvent e ) { a.mousePressed = true; mouseMoved( e ); }
      public void mouseReleased( MouseEvent e ) { a.mousePressed = false; }
      public void mouseMoved( MouseEvent e ) { a.mouseX = e.getX(); a.mouseY = e.getY(); }
      public void mouseDragged( MouseEvent e ) { mouseMoved( e ); }
    };
    a.addMouseListener( m );
    a.addMouseMotionListener( m );
    a.setPreferredSize( new Dimension( a.width ,a.height ) );
    Frame f = new Frame( args[0] );
    f.addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent e ) { System.exit( 0 ); }
    } );
    f.add( a );
    f.pack();
    f.setVisible( true );
    new javax.swing.Timer( (int)(1000/a.fps) ,e -> { a.frame(); a.repaint(); } ).start();
  }
}
