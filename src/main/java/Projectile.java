/**
 * Fields are public and mutable; state 0 marks the slot as free.
 */
public final class Projectile
{
 public int state,col,row,direction,x,y,frame; // state: 0 - free, 1 - spark in flight, 2 - explosion
}//class Projectile
