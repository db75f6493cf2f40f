/*
 * Drives a Ramen sketch by hand: each test sets the mouse fields and calls frame() directly, then
 * checks the oil's drops (circles of linked mass points), the pixel array or what the sketch
 * prints. JUnit makes a new test instance for each test, so each test gets its own freshly set-up
 * Ramen. The helpers place one drop exactly in a slot, capture standard output around a call, and
 * walk a drop's ring of points.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class RamenTest
{
  /**
   * Built and set up once per test instance; the first test shows setup leaves 16 live drops, each
   * with 10 to 19 points.
   */
  Ramen r = new Ramen();
  { r.setup(); }

  /* the mouse at (x,y), come from (px,py) */
  void mouse( int x ,int y ,int px ,int py ,boolean pressed )
  {
    r.mouseX = x; r.mouseY = y; r.pmouseX = px; r.pmouseY = py; r.mousePressed = pressed;
  }
  /* drop i made anew; drops from n on are gone */
  Ramen.Circle drop( int i ,int count ,float x ,float y ,int n )
  {
    // The slot's existing Circle is reused. With used_circles set to n, only slots below n count
    // as live, and those not remade keep their setup drops.
    r.oil.circles[i].remake( count ,x ,y );
    r.oil.used_circles = n;
    return r.oil.circles[i];
  }
  String printed( Runnable run )
  {
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Auto-flushing, so all text is in b before toString. The finally restores System.out even
    // when run throws, such as a failed assertion inside it.
    System.setOut( new PrintStream( b ,true ) );
    try { run.run(); } finally { System.setOut( out ); }
    return b.toString();
  }
  Ramen.MassPoint at( Ramen.Circle c ,int i )
  {
    // Takes i steps along next_link from the ring's first point; the tests pass 0 to count-1 to
    // reach each point.
    Ramen.MassPoint m = c.ring;
    while( i-- > 0 ) m = m.next_link;
    return m;
  }

  @Test public void startsAndAnimatesDropsThatPushApartInsideTheWalls()
  {
    assertEquals( 16 ,r.oil.used_circles );
    for( int i=0 ; i<16 ; i++ ) assertTrue( r.oil.circles[i].count >= 10 && r.oil.circles[i].count < 20 );
    // a and b start 12 px apart, centre to centre, and must end more than 14 apart; w starts near
    // the right edge.
    Ramen.Circle a = drop( 0 ,16 ,200 ,200 ,3 ) ,b = drop( 1 ,16 ,212 ,200 ,3 ) ,w = drop( 2 ,16 ,390 ,100 ,3 );
    w.addForce( r.new Vec( 1 ,0 ) );   /* heading into the wall */
    Ramen.MassPoint m = a.ring;
    float x = m.pos.x;
    for( int i=0 ; i<10 ; i++ ) r.frame();   /* no new drop comes before frame 11 */
    assertNotEquals( x ,m.pos.x ,0.01f );
    assertTrue( a.center.pos.distance( b.center.pos ) > 14 );
    for( int k=0 ; k<w.count ; k++ ) assertTrue( at( w ,k ).pos.x < r.width );
    // Index 0 is the top-left pixel; 120*width+90 is the pixel at (90,120), the point the naruto
    // test grabs.
    assertEquals( 0xff323232 ,r.pixels[0] );                /* the grey frame */
    assertEquals( 0xffffffff ,r.pixels[120*r.width+90] );   /* the naruto */
  }

  @Test public void emitsNewDropsNearTheCentreUpTo128()
  {
    r.oil.used_circles = 0;
    // Waits for the emitter to add one drop; the 20000-frame bound keeps the test finite if it
    // never does.
    for( int i=0 ; i<20000 && r.oil.used_circles==0 ; i++ ) r.frame();
    assertEquals( 1 ,r.oil.used_circles );
    Ramen.Circle c = r.oil.circles[0];
    assertTrue( c.count >= 7 && c.count < 20 );
    assertTrue( c.center.pos.distance( r.new Vec( 200 ,200 ) ) <= r.field_radius*0.4f + 3 );
    // With 128 live drops, emitt still clears emitt_vec but adds no drop.
    r.oil.used_circles = 128;
    r.oil.emitt_vec = r.new Vec( 200 ,200 );
    r.oil.emitt_count = 9;
    r.oil.emitt();
    assertNull( r.oil.emitt_vec );
    assertEquals( 128 ,r.oil.used_circles );
  }

  @Test public void aPinchedDropSplitsInTwo()
  {
    Ramen.Circle c = drop( 0 ,20 ,200 ,200 ,1 );
    for( int k=0 ; k<20 ; k++ ) {   /* folded flat: two rows 1 px apart */
      Ramen.MassPoint m = at( c ,k );
      // For k below 10, x runs 185, 188 … 212 on row 200; from k=10, x runs 212 back down to 185
      // on row 201. prev gets the same point as pos.
      m.prev.assign( m.pos.set( k<10 ? 185+3*k : 242-3*k ,k<10 ? 200 : 201 ) );
    }
    r.frame();
    assertEquals( 2 ,r.oil.used_circles );
    assertEquals( 20 ,c.count + r.oil.circles[1].count );
    assertFalse( c.has( r.oil.circles[1].ring ) );
  }

  @Test public void draggingStirsTheDropUnderTheMouse()
  {
    Ramen.Circle c = drop( 0 ,16 ,200 ,200 ,1 );
    for( int i=0 ; i<8 ; i++ ) r.frame();   /* it settles; no new drop comes before frame 11 */
    for( int drag=0 ; drag<2 ; drag++ ) {
      Ramen.MassPoint[] ps = new Ramen.MassPoint[c.count];
      float[] xs = new float[c.count];
      for( int k=0 ; k<c.count ; k++ ) { ps[k] = at( c ,k ); xs[k] = ps[k].pos.x; }
      float cx = c.center.pos.x;
      int x = (int)cx ,y = (int)c.center.pos.y;
      // On the first pass the previous mouse equals the current one. On the second, the previous x
      // is 5 px to the left, a rightward drag.
      mouse( x ,y ,x-5*drag ,y ,true );
      r.frame();
      float moved = 0;
      for( int k=0 ; k<ps.length ; k++ ) moved = Math.max( moved ,ps[k].pos.x-xs[k] );
      if( drag==0 ) { assertTrue( moved < 1 ); assertEquals( cx ,c.center.pos.x ,0.05f ); }
      else { assertTrue( moved > 2 ); assertTrue( c.center.pos.x-cx > 0.15f ); }
    }
    // A mouse outside the window is expected to be clamped to the edges, here x 0 and y height-1.
    mouse( -50 ,500 ,-50 ,500 ,true );
    r.frame();
    assertEquals( 0 ,r.mouse.x ,0 );
    assertEquals( r.height-1 ,r.mouse.y ,0 );
  }

  @Test public void aFreshPressWhereTwoDropsTouchUnitesThem()
  {
    drop( 0 ,16 ,200 ,200 ,2 );
    drop( 1 ,16 ,216 ,200 ,2 );
    mouse( 208 ,200 ,208 ,200 ,true );
    // With pmousePressed true the press is not fresh, so nothing joins. When it is false, the two
    // touching drops of 16 points join into one of 28.
    r.pmousePressed = true;
    assertEquals( "" ,printed( r::frame ) );
    assertEquals( 2 ,r.oil.used_circles );
    r.pmousePressed = false;
    assertEquals( "c1.count 16\nc2.count 16\nunion.count 28\nerase 1 16\n" ,printed( r::frame ) );
    assertEquals( 1 ,r.oil.used_circles );
    assertEquals( 28 ,r.oil.circles[0].count );
  }

  @Test public void theNarutoIsDraggedAndEatsDrops()
  {
    mouse( 90 ,120 ,90 ,120 ,true );
    r.frame();
    // mouseX goes 100, 110, 120 while pressed, and the naruto follows to x 120. After release it
    // stays put.
    for( int i=1 ; i<=3 ; i++ ) { r.mouseX = 90+10*i; r.frame(); }
    assertEquals( 120 ,r.naruto_pos.pos.x ,0 );
    r.mousePressed = false;
    r.mouseX = 200;
    r.frame();
    assertEquals( 120 ,r.naruto_pos.pos.x ,0 );
    drop( 0 ,12 ,120 ,150 ,1 );
    assertTrue( printed( () -> { for( int i=0 ; i<5 ; i++ ) r.frame(); } ).contains( "erase 0 9" ) );
    assertEquals( 0 ,r.oil.used_circles );
  }

  @Test public void checkBoardTellsSoupOwnColourAnotherDropAndAWall()
  {
    Ramen.Circle c = r.oil.circles[0] ,c2 = r.oil.circles[1];
    Ramen.MassPoint m = r.new MassPoint( r.new Vec( 50 ,60 ) );
    int p = 60*r.width+51;
    int[] walls = { 0xffaa4800 ,c.col ,c2.col ,0xff323232 };
    // Expected x per case: soup colour and own colour leave x at 51. Another drop's colour puts it
    // back at 50 and pushes the two centres apart. The grey frame gives 50*0.999+200*0.001 =
    // 50.15.
    float[] xs = { 51 ,51 ,50 ,50*0.999f+200*0.001f };
    for( int i=0 ; i<4 ; i++ ) {
      m.pos.set( 51 ,60 );
      r.pixels[p] = walls[i];
      float d = c.center.pos.distance( c2.center.pos );
      r.check_board( m ,c.col ,c );
      assertEquals( xs[i] ,m.pos.x ,0.0001f );
      if( i==2 ) assertTrue( c.center.pos.distance( c2.center.pos ) > d );
    }
    // x 500 lies past the right edge and must come back to width-1.
    m.pos.set( 500 ,60 );
    r.pixels[60*r.width+r.width-1] = 0xffaa4800;
    r.check_board( m ,c.col ,c );
    assertEquals( r.width-1 ,m.pos.x ,0 );
  }

  @Test public void unionRefusesOneDropWithItself()
  {
    Ramen.Circle c = r.oil.circles[0];
    // Joining a drop with itself prints "error!", returns null and leaves the count at 16.
    assertEquals( "error!\n" ,printed( () -> assertNull( r.oil.union_circles( c ,c.ring ,c ,c.ring.next_link ) ) ) );
    assertEquals( 16 ,r.oil.used_circles );
  }

  @Test public void eraseMovesTheLastDropIntoTheFreedSlot()
  {
    Ramen.Circle gone = r.oil.circles[3] ,last = r.oil.circles[15];
    // The last live drop moves into the freed slot 3, and the erased Circle object goes to slot
    // 15.
    printed( () -> r.oil.eraseCircle( 3 ) );
    assertEquals( 15 ,r.oil.used_circles );
    assertSame( last ,r.oil.circles[3] );
    assertSame( gone ,r.oil.circles[15] );
  }
}
