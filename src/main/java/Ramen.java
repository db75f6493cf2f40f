/**
 * Simulates blobs of oil floating on a soup image: each blob is a ring of Verlet mass points kept
 * round by distance constraints, and blobs collide, split, merge and shrink. Each frame, loop
 * clamps the mouse and lets Oil spawn, step, split and merge its circles. It then draws them as
 * flat-colored polygons and reads the frame's pixels back, so check_board can detect overlap by
 * color. A blob's color is 0xffddaa40 plus its pool index, so a pixel leads back to its owner
 * through findCircleByColor. A draggable naruto image eats the ring points it touches.
 */
public class Ramen
		extends BApplet
{
	  Oil oil;

	  BImage back_image;
	  BImage naruto_image;
	  /**
	   * Its pos is moved directly by mouse drag; circles read it to eat points and to be pulled
	   * toward it.
	   */
	  MassPoint   naruto_pos;
	  float       naruto_radius;
	  boolean     mouse_dragging = false;

	  /**
	   * Target spacing between neighbouring ring points; calc_r picks the radius so that count
	   * points at this spacing fill the circumference.
	   */
	  float   SCALE = 3;

	  /**
	   * The mousePressed value from the previous frame, so a press can be caught on its first
	   * frame only (pressed now, not before).
	   */
	  boolean pmousePressed;
	  Vec mouse;
	  Vec mouseVel;

	  /**
	   * Set to 0.75 times width (300 for a 400 window); blobs spawn within 0.4 of it (120 px) of
	   * the window centre.
	   */
	  float    field_radius;

	  /**
	   * Keeps one ring point of circle c, whose fill color is col, out of other blobs by using the
	   * frame already drawn. The point is clamped into the window and the pixel under it is read;
	   * background pixels or pixels of c's own color are free space.
	   */
	  void check_board( MassPoint m ,int col , Circle c )
	  {
	    if( m.pos.x<0 ) m.pos.x=0;
	    if( m.pos.y<0 ) m.pos.y=0;
	    if( m.pos.x>width-1  ) m.pos.x=width-1;
	    if( m.pos.y>height-1 ) m.pos.y=height-1;
	    int x=(int)m.pos.x;
	    int y=(int)m.pos.y;
	    int i=pixels[y*width+x];
	    if( i==0xffaa4800 ) return; /* background */
	    if( i==col ) return;
	    // Any other color means overlap, so the step is undone by resetting pos to prev, which
	    // also zeroes that point's Verlet velocity.
	    m.pos.x=m.prev.x;
	    m.pos.y=m.prev.y;
	    /* 2 individuals are touching */
	    Circle  c2 = oil.findCircleByColor( i );
	    // The color belongs to no live blob, e.g. the gray border that a point clamped to the
	    // window edge lands on; the point is then drawn 0.1% of the way toward the window centre.
	    if( c2==null )
	    {
	      m.pos.x=m.pos.x*0.999f+(width/2)*0.001f;
	      m.pos.y=m.pos.y*0.999f+(height/2)*0.001f;
	      return;
	    }
	    // Otherwise both blobs are pushed apart along the line between their centres, each share
	    // weighted by the other's squared size. With counts 10 and 20, e = 500, c moves
	    // 0.005·400/500 = 0.004 and c2 moves 0.005·100/500 = 0.001, so the smaller blob yields
	    // more.
	    float   e = (c.count*c.count) + (c2.count*c2.count);
	    Vec  n = c.center.pos.dup();
	    n.sub( c2.center.pos );
	    n.normalize();
	    Vec  f = n.dup();
	    f.mul( 0.005f * ((c2.count*c2.count)/e) );
	    c.addForce( f );
	    n.mul( -0.005f * ((c.count*c.count)/e) );
	    c2.addForce( n );

	  }

	  void setup() {
	    size(400,400);
	    field_radius = width*0.75f;
	    textFont( loadFont( "Futura-ExBlack.vlw.gz" ) ,20 );
	    framerate( 50f );
	    back_image = loadImage( "soup.gif" );
	    naruto_image = loadImage( "naruto.gif" );
	    naruto_pos = new MassPoint( new Vec( 90 ,120 ) );
	    naruto_radius = 30;
	    // Must come after field_radius is set, because the Oil constructor places blobs using it.
	    oil = new Oil();
	  }

	  /**
	   * Order matters: blobs and the border are drawn before oil.hitTest reads this frame's
	   * pixels, and the naruto is drawn afterwards, so check_board does not see it this frame.
	   */
	  void loop() {
	    fill( 0xffffffff );
	    image( back_image ,0f ,0f );
	    // Clamped so that mouse can index pixels in Oil.hitTest; mouseVel below uses the raw
	    // coordinates.
	    mouse = new Vec( mouseX ,mouseY );
	    if( mouse.x<0 ) mouse.x=0;
	    if( mouse.y<0 ) mouse.y=0;
	    if( mouse.x>width-1  ) mouse.x=width-1;
	    if( mouse.y>height-1 ) mouse.y=height-1;
	    mouseVel = new Vec( mouseX-pmouseX ,mouseY-pmouseY );
	    push();
	    oil.update();
	    oil.draw();
	    pop();
	    stroke( 50f ,50f ,50f );
	    noFill();
	    // The gray border makes edge pixels match neither the background nor any blob color.
	    rect( 0 ,0 ,width-1 ,height-1 );

	    oil.hitTest();

	    /* naruto hit test */

	    fill( 0xffffffff );
	    image( naruto_image  ,naruto_pos.pos.x-naruto_radius ,naruto_pos.pos.y-naruto_radius );
	    // Dragging starts only on the frame the button goes down with the mouse inside the
	    // naruto's radius.
	    if( mousePressed && !pmousePressed
	    && naruto_pos.pos.distance( mouse ) < naruto_radius )
	    {
	      mouse_dragging = true;
	      naruto_pos.pos.x += mouseVel.x;
	      naruto_pos.pos.y += mouseVel.y;
	    }
	    // Releasing the button anywhere ends the drag; while the button is held, the naruto
	    // follows mouse motion even if the cursor leaves it.
	    if( !mousePressed ) mouse_dragging=false;
	    if( mouse_dragging )
	    {
	      naruto_pos.pos.x += mouseVel.x;
	      naruto_pos.pos.y += mouseVel.y;
	    }
	    // Must be the last step, so the next frame compares against this frame's button state.
	    pmousePressed = mousePressed;
	  }

	/**
	 * Mutable 2-D float vector; most operations change this in place and return this, so dup is
	 * needed before changing a shared position.
	 */
	class Vec
		{
		  float x;
		  float y;
		  Vec set( float v_x ,float v_y )
		  {
		    x=v_x;
		    y=v_y;
		    return this;
		  }
		  float length()
		  {
		    return sqrt( x*x + y*y );
		  }
		  float distance( Vec v )
		  {
		    float dx = x - v.x;
		    float dy = y - v.y;
		    return sqrt( dx*dx + dy*dy );
		  }
		  float distance2( Vec v )
		  {
		    float dx = x - v.x;
		    float dy = y - v.y;
		    return dx*dx + dy*dy;
		  }
		  void normalize()
		  {
		    float len=length();
		    x /= len;
		    y /= len;
		  }
		  Vec add( Vec a ,Vec b ) { x=a.x+b.x; y=a.y+b.y; return this; }
		  Vec add( Vec a ) { x+=a.x; y+=a.y; return this; }
		  Vec sub( Vec a ,Vec b ) { x=a.x-b.x; y=a.y-b.y; return this; }
		  Vec sub( Vec a ) { x-=a.x; y-=a.y; return this; }
		  Vec mul( Vec a ,float v ) { x=a.x*v; y=a.y*v; return this; }
		  Vec mul( float v ) { x*=v; y*=v; return this; }
		  Vec div( Vec a ,float v ) { x=a.x/v; y=a.y/v; return this; }
		  Vec div( float v ) { x/=v; y/=v; return this; }
		  Vec dup() { return new Vec(x,y); }
		  Vec assign( Vec a ) { x=a.x; y=a.y; return this; }
		  /**
		   * Distance constraint: moves this and t along their line, each by half the error, until
		   * they are len apart. Example: this (0,0), t (4,0), len 6 gives l = 4, offset 2, v =
		   * (1,0), so this goes to (-1,0) and t to (5,0). Points that coincide are left alone,
		   * since they have no direction.
		   */
		  void adjust( Vec t ,float len )
		  {
		    Vec v = new Vec().sub( t ,this );
		    float l = v.length();
		    float offset = len - l;
		    if( l==0 ) return;
		    v.div( l );
		    v.mul( offset * 0.5f );
		    this.sub( v );
		    t.add( v );
		  }
		  /**
		   * Weighted form: this moves by offset·pr and t by offset·nx, so small weights only
		   * nudge; 0.5 and 0.5 match the two-argument form.
		   */
		  void adjust( Vec t ,float len ,float pr ,float nx )
		  {
		    Vec v = new Vec().sub( t ,this );
		    float l = v.length();
		    float offset = len - l;
		    if( l==0 ) return;
		    v.div( l );
		    Vec v2 = v.dup();
		    v2.mul( offset * nx );
		    v.mul( offset * pr );
		    this.sub( v );
		    t.add( v2 );
		  }
		  /**
		   * Acts only when the points are at least len apart, and then pulls them together (offset
		   * ≤ 0).
		   */
		  void adjustMax( Vec t ,float len ,float pr ,float nx )
		  {
		    Vec v = new Vec().sub( t ,this );
		    float l = v.length();
		    float offset = len - l;
		    if( l<len ) return;
		    v.div( l );
		    Vec v2 = v.dup();
		    v2.mul( offset * nx );
		    v.mul( offset * pr );
		    this.sub( v );
		    t.add( v2 );
		  }
		  /**
		   * Linear blend: t = 0 gives a, t = 1 gives b.
		   */
		  void interp( Vec a ,Vec b ,float t )
		  {
		    float c = 1f-t;
		    x = a.x*c + b.x*t;
		    y = a.y*c + b.y*t;
		  }
		  void interp( Vec a ,float t )
		  {
		    float c = 1f-t;
		    x = x*c + a.x*t;
		    y = y*c + a.y*t;
		  }
		  Vec()
		  {
		    x=0;
		    y=0;
		  }
		  Vec( float v_x ,float v_y )
		  {
		    x=v_x;
		    y=v_y;
		  }
		}

		/**
		 * A point stepped by Verlet integration (velocity is pos minus prev) that is also a node
		 * of a circular doubly linked list; a new node is a ring of one that links to itself.
		 */
		class MassPoint
		{
		  Vec pos;
		  Vec prev;
		  Vec vel;
		  MassPoint next_link;
		  MassPoint prev_link;
		  /**
		   * Moving pos and prev together shifts the point without changing its velocity.
		   */
		  void trans( Vec t ) { pos.add(t); prev.add(t); }
		  /**
		   * One damped Verlet step, e.g. pos (10,0), prev (8,0) and c 0.9 give vel 1.8 and pos
		   * (11.8,0).
		   */
		  void update( float c )
		  {
		    vel.sub( pos ,prev );
		    prev.assign( pos );
		    vel.mul( c );
		    pos.add( vel );
		  }
		  void update()
		  {
		    vel.sub( pos ,prev );
		    prev.assign( pos );
		    vel.mul( 0.99f );
		    pos.add( vel );
		  }
		  void adjust( MassPoint m ,float l ) { pos.adjust( m.pos ,l ); }
		  void adjust( MassPoint m ,float l ,float rate_prev_next ,float rate_next_prev ) { pos.adjust( m.pos ,l ,rate_prev_next ,rate_next_prev ); }
		  void adjustMax( MassPoint m ,float l ,float rate_prev_next ,float rate_next_prev ) { pos.adjustMax( m.pos ,l ,rate_prev_next ,rate_next_prev ); }
		  /**
		   * Joins its neighbours to each other and leaves this as a ring of one; on a ring of one
		   * nothing changes.
		   */
		  void unlink() {
		    prev_link.next_link = next_link;
		    next_link.prev_link = prev_link;
		    prev_link=this;
		    next_link=this;
		  }
		  /**
		   * Inserts m directly after this, first detaching m from whatever ring held it.
		   */
		  void connect( MassPoint m )
		  {
		    m.unlink();
		    m.next_link=next_link;
		    m.prev_link=this;
		    m.next_link.prev_link=m;
		    next_link=m;
		  }
		  /* this ring concat to m. */
		  MassPoint concat( MassPoint m )
		  {
		    /*
		      this   -> this->next ->  this->next->next
		      this <- this->prev <- this->prev->prev
		    */
		    int i;
		    int n;
		    // Thins both rings near the joint: each pass removes the nodes on either side,
		    // count/16 passes, e.g. a 40-node ring loses 4 nodes and rings under 16 lose none.
		    n = count()/16;
		    for(i=0;i<n;i++) {
		      next_link.unlink();
		      prev_link.unlink();
		    }
		    n = m.count()/16;
		    for(i=0;i<n;i++) {
		      m.next_link.unlink();
		      m.prev_link.unlink();
		    }
		    // this is now followed by m, and m's old predecessor v2 is linked to this's old
		    // successor v1, so the two loops become one. The node after v1 is returned as the
		    // merged ring's start.
		    MassPoint v1 = next_link;
		    MassPoint v2 = m.prev_link;
		    MassPoint v3 = next_link.next_link;
		    next_link = m;
		    m.prev_link = this;
		    v1.prev_link = v2;
		    v2.next_link = v1;
		    return v3;
		  }
		  int count()
		  {
		    int i=1;
		    MassPoint m=next_link;
		    while( m !=this ) { i++; m=m.next_link; }
		    return i;
		  }
		  /**
		   * Leaves pos, prev and vel null; only the links are set.
		   */
		  MassPoint() {
		    next_link=this;
		    prev_link=this;
		  }
		  MassPoint( Vec first_pos ) {
		    pos = new Vec(); prev = new Vec(); vel = new Vec();
		    pos.assign( first_pos );
		    prev.assign( first_pos );
		    vel.set( 0f ,0f );
		    next_link=this;
		    prev_link=this;
		  }
		  /**
		   * The second argument acts as an initial velocity: prev becomes pos minus it, so vel
		   * equals first_prev.
		   */
		  MassPoint( Vec first_pos ,Vec first_prev ) {
		    pos = new Vec(); prev = new Vec(); vel = new Vec();
		    pos.assign( first_pos );
		    prev.sub( pos ,first_prev );
		    vel.sub( pos ,prev );
		    next_link=this;
		    prev_link=this;
		  }
		}

		/**
		 * A blob: a ring of mass points for its outline plus a centre point, kept round by adjust
		 * and drawn as a flat polygon in col.
		 */
		class Circle
		{
		  MassPoint center;
		  /**
		   * Loops visit this start node on its own and then walk from ring.next_link until they
		   * are back at ring.
		   */
		  MassPoint ring = null;
		  /**
		   * Number of ring nodes; it sets the radius, and Oil.update erases a blob with fewer than
		   * 10.
		   */
		  int count;
		  float del;
		  int col;
		  int num;
		  /**
		   * Radius whose circumference is count·SCALE, e.g. 20 points give 60/2π ≈ 9.55.
		   */
		  float calc_r()
		  {
		    return count * SCALE/(TWO_PI);
		  }
		  /**
		   * Rebuilds this pool slot as a fresh blob of c points around (px, py); num and col are
		   * kept.
		   */
		  void remake( int c ,float px ,float py )
		  {
		    ring=null;
		    count = c;
		    float angle = 0;
		    float n_r = calc_r();
		    center = new MassPoint( new Vec( px ,py ) );
		    MassPoint m = ring = new MassPoint( new Vec( n_r * cos( 0 ) + px ,n_r * sin( 0 ) + py ) );
		    for( int i=1 ; i<c ; i++ )
		    {
		      // Steps of 2π/(c+1), so for c = 10 the points run from angle 0 to 18π/11; adjust
		      // then evens the spacing.
		      angle += TWO_PI/(c+1);
		      MassPoint m2 = new MassPoint( new Vec( n_r * cos( angle ) + px ,n_r * sin( angle ) + py ) );
		      m.connect( m2 );
		      m = m2;
		    }
		    count = c;
		    del = 0.995f;
		  }
		  /**
		   * Adopts the ring holding m after a split, recounts it and moves the centre to the mean
		   * of its points. Only center.pos changes, so the next Verlet step sees the jump as
		   * velocity.
		   */
		  void reset( MassPoint m )
		  {
		    ring = m;
		    count = ring.count();
		    center.pos.x = ring.pos.x;
		    center.pos.y = ring.pos.y;
		    for( MassPoint n=ring.next_link ; n != ring ; n=n.next_link )
		    {
		      center.pos.x += n.pos.x;
		      center.pos.y += n.pos.y;
		    }
		    center.pos.x /= count;
		    center.pos.y /= count;
		  }
		  /**
		   * One relaxation pass; dist works out to SCALE, since 2π·r/count with r =
		   * count·SCALE/2π.
		   */
		  void adjust()
		  {
		    // Moving the start each pass changes which node the loops skip as m.
		    ring = ring.next_link;
		    float n_r = calc_r();
		    float dist = TWO_PI * n_r/count;
		    if( random(0,1) < 0.5 )
		    for( MassPoint m=ring.next_link
		    ;    m != ring
		    ;    m=m.next_link
		    )
		    {
		      // Nodes two apart are held at 2·dist, which resists sharp bends, and adjacent ones
		      // at dist; the centre is pulled toward radius n_r with weights of only 0.0005.
		      m.prev_link.adjust( m.next_link ,2*dist );
		      m.adjust( m.next_link.next_link ,2*dist );
		      m.adjust( m.prev_link.prev_link ,2*dist );
		      m.adjust( m.next_link ,dist );
		      center.adjust( m ,n_r ,0.0005f ,0.0005f );
		    }
		    else
		    for( MassPoint m=ring.prev_link
		    ;    m != ring
		    ;    m=m.prev_link
		    )
		    {
		      m.prev_link.adjust( m.next_link ,2*dist );
		      m.adjust( m.next_link.next_link ,2*dist );
		      m.adjust( m.prev_link.prev_link ,2*dist );
		      m.adjust( m.next_link ,dist );
		      center.adjust( m ,n_r ,0.0005f ,0.0005f );
		    }
		  }
		  /* check mass-points crossing and split the ring there. */
		  MassPoint[] check_cross()
		  {
		    // Rings under 12 nodes are never split; points closer than the square root of SCALE²/2
		    // (≈ 2.12) count as crossing.
		    if( count < 12 ) return null;
		    float d = SCALE*SCALE/2;
		    MassPoint[] split_result = null;
		    for( MassPoint m=ring.next_link
		    ;    m != ring && split_result==null
		    ;    m=m.next_link
		    )
		    {
		      // Candidates run from two after m up to, but not including, two before m, so close
		      // neighbours are not compared.
		      MassPoint n = m.next_link.next_link;
		      MassPoint n_end = m.prev_link.prev_link;
		      while( n != n_end )
		      {
		        if( n.pos.distance2( m.pos ) < d )
		        {
		          // Cuts the ring in two at the first crossing found: m links straight to n, and
		          // the run from a to b closes on itself. count is left stale until the caller's
		          // reset.
		          MassPoint a = m.next_link;
		          MassPoint b = n.prev_link;
		          m.next_link = n;
		          n.prev_link = m;
		          a.prev_link = b;
		          b.next_link = a;
		          split_result = new MassPoint[2];
		          split_result[0] = m;
		          split_result[1] = a;
		          break;
		        }
		        n = n.next_link;
		      }
		    }
		    return split_result;
		  }
		  void update()
		  {
		  /* the cycle and center mass-point have
		    orbit and gravity for the time series.
		  */
		    adjust();
		    // del approaches the fixed point 0.95: from 0.995 it goes to 0.986, and from 0.1 to
		    // 0.27, then 0.406.
		    del = del*0.8f+0.19f;
		    center.update( del );
		    ring.update( del );
		    for( MassPoint m=ring.next_link ; m != ring ; m=m.next_link ) m.update(del);

		    /* test with naruto object */
		    MassPoint m = nearPos( naruto_pos.pos ,naruto_radius );
		    // A point inside the naruto is eaten: the whole blob shifts 0.2% of the way from its
		    // centre toward the naruto, and the point is removed, at most one per update.
		    if( m != null )
		    {
		      Vec f = naruto_pos.pos.dup();
		      f.sub( center.pos );
		      f.mul( 0.002f );
		      addForce( f );
		      m.unlink();
		      count--;
		    }
		  }
		  /**
		   * Returns the first node after ring strictly within r of p, or null; ring itself is not
		   * tested.
		   */
		  MassPoint nearPos( Vec p ,float r )
		  {
		    float r2 = r*r;
		    for( MassPoint m=ring.next_link ; m != ring ; m=m.next_link )
		    {
		      if( p.distance2( m.pos ) < r2 ) return m;
		    }
		    return null;
		  }
		  void draw()
		  {
		    // No stroke, so drawn pixels are exactly col, which check_board and findCircleByColor
		    // rely on.
		    noStroke();
		    fill( col );
		    beginShape( POLYGON ); /* filled polygon */
		      vertex( ring.pos.x ,ring.pos.y );
		      for( MassPoint m=ring.next_link ; m != ring ; m=m.next_link )
		        vertex( m.pos.x ,m.pos.y );
		    endShape();
		  }
		  void hitTest()
		  {
		    check_board( ring ,col ,this );
		    for( MassPoint m=ring.next_link ; m != ring ; m=m.next_link )
		    {
		      check_board( m ,col ,this );
		    }
		  }
		  /**
		   * Shifts positions and not prev, so under Verlet the offset also becomes velocity; the
		   * centre receives f twice.
		   */
		  void addForce(Vec f)
		  {
		    center.pos.add( f );
		    center.pos.add( f );
		    ring.pos.add( f );
		    for( MassPoint m=ring.next_link ; m != ring ; m=m.next_link )
		    {
		      m.pos.add( f );
		    }
		  }
		  boolean has( MassPoint m )
		  {
		    if( m==ring ) return true;
		    for( MassPoint n=ring.next_link ; n != ring ; n=n.next_link )
		    {
		      if( m==n ) return true;
		    }
		    return false;
		  }
		  /**
		   * num is the pool index, so col = 0xffddaa40 + num is unique per slot and stays with the
		   * object when slots swap.
		   */
		  Circle( int c ,float x ,float y ,int n ) {
		    count = c;
		    float angle = 0;
		    float n_r = calc_r();
		    center = new MassPoint( new Vec( x ,y ) );
		    MassPoint m = ring = new MassPoint( new Vec( n_r * cos( 0 ) + x ,n_r * sin( 0 ) + y ) );
		    for( int i=1 ; i<c ; i++ )
		    {
		      angle += TWO_PI/(c+1);
		      MassPoint m2 = new MassPoint( new Vec( n_r * cos( angle ) + x ,n_r * sin( angle ) + y ) );
		      m.connect( m2 );
		      m = m2;
		    }
		    num = n;
		    col = 0xffddaa40 + num;
		    count = c;
		    del = 0.995f;
		  }
		}

		/**
		 * Fixed pool of 128 circles; only indexes below used_circles are live, and freed objects
		 * are rebuilt rather than reallocated.
		 */
		class Oil
		{
		  Circle[] circles = new Circle[128];
		  int    used_circles=0;
		  int    emitt_count;
		  Vec emitt_vec;
		  Circle[] temp_circles;
		  MassPoint[]  temp_mps;
		  /**
		   * With no emitter, one starts with chance 0.005 plus 0.01 times the free fraction per
		   * frame (64 free gives 0.01).
		   */
		  void emitt() {
		    if( emitt_vec==null ) {
		      if( random(0,1)< 0.005f+(float)(circles.length-used_circles)/circles.length * 0.01f ) {
		        float rad = random( field_radius*0.4f );
		        float ang = random( -PI ,PI );
		        emitt_vec = new Vec( cos( ang )*rad + width/2 ,sin( ang )*rad + height/2 );
		      }
		    }
		    else {
		      // Every 10th frame the emitter spawns a blob of 7 to 19 points, then stops with
		      // chance one half, or stops at once if the pool is full. Blobs of 7 to 9 points are
		      // erased on the next update.
		      emitt_count++;
		      if( (emitt_count%10)==0 ) {
		        if( used_circles==circles.length ) {
		          emitt_vec=null;
		        }
		        else
		        {
		          circles[used_circles].remake( (int)random( 7,20 ) ,emitt_vec.x + random(-2,2) ,emitt_vec.y + random(-2,2) );
		          used_circles++;
		          if( random(0,1) < 0.5 ) emitt_vec=null;
		        }
		      }
		    }
		  }
		  /**
		   * Splits at most one circle per frame: one part stays in slot i and the other takes the
		   * next free slot, both reset with del 0.1.
		   */
		  void check_cross()
		  {
		    MassPoint[] split_result = null;
		    for( int i=0 ; i<used_circles ; i++ ) {
		      split_result = circles[i].check_cross();
		      if( split_result ==null ) continue;
		      if( circles.length != used_circles ) {
		        circles[i].reset( split_result[0] );
		        circles[used_circles].reset( split_result[1] );
		        circles[i].del=0.1f;
		        circles[used_circles].del=0.1f;
		        used_circles++;
		      }
		      break;
		    }
		  }
		  /**
		   * With chance 1% per live circle, drops the ring start, moving ring to its successor
		   * first.
		   */
		  void dec() {
		    for( int i=0 ; i<used_circles ; i++ ) {
		      if( random(0,1) < 0.01f ) {
		        MassPoint next = circles[i].ring.next_link;
		        circles[i].ring.unlink();
		        circles[i].count--;
		        circles[i].ring = next;
		      }
		    }
		  }
		  void update() {
		    emitt();
		    for( int i=0 ; i<used_circles ; i++ ) {
		      circles[i].update();
		      // eraseCircle moves the last live circle into slot i while the loop moves on to i+1,
		      // so the moved circle skips this frame.
		      if( circles[i].count < 10 ) eraseCircle( i );
		    }
		    check_cross();

		    /* push a circle */
		    if( mousePressed ) {
		      // While the button is held, the first node within 10 px of the mouse in each blob
		      // moves by half the mouse motion.
		      for( int i=0 ; i<used_circles ; i++ ) {
		        MassPoint m = circles[i].nearPos( mouse ,10 );
		        if( m==null ) continue;
		        m.pos.x += mouseVel.x*0.5f;
		        m.pos.y += mouseVel.y*0.5f;
		      }
		    }
		    /* union two circles */
		    if( mousePressed && !pmousePressed )
		    {
		      // On the press frame, blobs with a node within 5 px are collected, and the first two
		      // found are merged.
		      int tc = 0;

		      for( int i=0 ; i<used_circles ; i++ ) {
		        MassPoint m = circles[i].nearPos( mouse ,5 );
		        if( m==null ) continue;
		        temp_mps[tc] = m;
		        temp_circles[tc] = circles[i];
		        tc++;
		      }
		      if( tc >= 2 ) union_circles( temp_circles[0] ,temp_mps[0] ,temp_circles[1] ,temp_mps[1] );
		    }
		  }
		  /**
		   * Swap-with-last removal; the freed object stays past used_circles for reuse, and the
		   * live order changes.
		   */
		  void eraseCircle( int i ) {
		    if( i >= used_circles ) print("error!\n");
		    print("erase "+i+" "+circles[i].count+"\n");
		    if( i != used_circles-1 )
		    {
		      Circle temp = circles[i];
		      circles[i] = circles[used_circles-1];
		      circles[used_circles-1] = temp;
		    }
		    used_circles--;
		  }
		  /**
		   * The larger blob keeps its slot and color and takes the other's points through concat;
		   * the smaller one's slot is freed, and the centre is not recomputed.
		   */
		  Circle union_circles( Circle c1 ,MassPoint m1 ,Circle c2 ,MassPoint m2 ) {
		    if( c1==c2 || m1==m2 ) { print("error!\n"); return null; }
		    if( c1.count < c2.count )
		    {
		      Circle temp_c = c1;
		      c1 = c2;
		      c2 = temp_c;
		      MassPoint temp_m = m1;
		      m1 = m2;
		      m2 = temp_m;
		    }
		    print("c1.count "+c1.count+"\n");
		    print("c2.count "+c2.count+"\n");
		    MassPoint  u = m1.concat( m2 );
		    c1.ring = u;
		    c1.count = u.count();
		    print("union.count "+ c1.count+"\n");
		    for( int i=0 ; i<used_circles ; i++ )
		    {
		      if( circles[i] == c2 ) {
		        eraseCircle( i );
		        break;
		      }
		    }
		    return c1;
		  }
		  void draw() {
		    for( int i=0 ; i<used_circles ; i++ ) {
		      circles[i].draw();
		    }
		  }
		  /**
		   * Colors of free slots, the background or the border give null.
		   */
		  Circle findCircleByColor( int color ) {
		    for( int i=0 ; i<used_circles ; i++ ) {
		      if( color == circles[i].col ) return circles[i];
		    }
		    return null;
		  }
		  /**
		   * Needs this frame's drawing already in pixels. Pressing on a blob pushes it 0.1 px in
		   * the direction the mouse moves; with no motion it returns before normalize would divide
		   * by zero.
		   */
		  void hitTest() {
		    for( int i=0 ; i<used_circles ; i++ ) {
		      circles[i].hitTest();
		    }
		    if( mousePressed ) {
		      int i=pixels[(int)mouse.y*width+(int)mouse.x];
		      if( i != 0xffaa4800 ) {
		        Circle   c = findCircleByColor( i );
		        if( c!=null ) {
		          Vec       v = mouseVel.dup();
		          if( v.length()==0 ) return;
		          v.normalize();
		          v.mul( 0.1f );
		          c.addForce( v );
		        }
		      }
		    }
		  }
		  /**
		   * The first 16 slots go live with 10 to 19 points; the rest get 5-point placeholders
		   * that remake or reset rebuild later.
		   */
		  Oil() {
		    used_circles=0;
		    for( int i=0 ; i < circles.length ; i++ ) {
		      float rad = random( field_radius*0.4f );
		      float ang = random( -PI ,PI );
		      int count=16;
		      if( i < count ) {
		        circles[i] = new Circle( (int)random(10,20) ,cos( ang )*rad + width/2 ,sin( ang )*rad + height/2 ,i );
		        used_circles++;
		      }
		      else        circles[i] = new Circle( 5    ,cos( ang )*rad + width/2 ,sin( ang )*rad + height/2 ,i );
		    }

		    temp_circles = new Circle[circles.length];
		    temp_mps  = new MassPoint[circles.length];
		    emitt_count=0;
		    emitt_vec=null;
		  }
		}
	
}
