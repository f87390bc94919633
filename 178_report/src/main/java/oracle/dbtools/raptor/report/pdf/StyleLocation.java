/*
 * Describes a span of text as a start position and a length; the constructor takes an end position
 * and derives the length from it, so (5, 12) gives start 5 and length 7.
 */
package oracle.dbtools.raptor.report.pdf;

public class StyleLocation
{
   private int m_startPos;
   private int m_length;
   
   public StyleLocation(int startPos, int endPos)
   {
      m_startPos = startPos;
      m_length = endPos - startPos;
   }
   
   public int getStartPos()
   {
      return m_startPos;
   }
   
   public int getLength()
   {
      return m_length;
   }
   
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      
      sb.append("Location");
      sb.append(" start=");
      sb.append(m_startPos);
      sb.append(" length=");
      sb.append(m_length);
      
      return sb.toString();
   }
}
