package oracle.dss.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class RuleMemberContext implements MemberContext
{
   public RuleMemberContext()
   {
   }

   /**
    * @param dimension the dimension ID
    */
   public RuleMemberContext(String dimension)
   {
      m_dimension = dimension;
      // The no-argument constructor leaves the member list null; it is created only by
      // setStateString or by this constructor.
      m_members = new ArrayList();
   }
   
   public String getDimID()
   {
      return m_dimension;
   }
   
   public void setDimIndex(int dimIndex)
   {
      m_dimIndex = dimIndex;
   }

   public int getDimIndex()
   {
      return m_dimIndex;
   }
   
   public String getMemberID(int memberIndex)
   {
      return (String) m_members.get(memberIndex);
   }
   
   public int getMemberCount()
   {
      return m_members.size();
   }

   /**
    * Looks up a member by linear search and appends it when absent, so the index of an existing
    * member never changes and new members get the next index. A null entry in the list throws
    * here.
    */
   public int getMemberIndex(String member)
   {
      for (int i = 0; i < m_members.size(); i++)
      {
         String entry = (String) m_members.get(i);
         if (entry.equals(member))
            return i;
      }
      
      // not there so add it
      m_members.add(member);
      return m_members.size() - 1;
   }
      
   //
   // static to help with List of members.
   //

   
   /**
    * @param dimMembers list of dimension contexts
    * @param dimString the dimension ID to find or add
    * @return the index of the dimension in the list
    */
   public static int addDimensionMembers(List dimMembers, String dimString)
   {
      RuleMemberContext dimension = new RuleMemberContext(dimString);
      for (int i = 0; i < dimMembers.size(); i++)
      {
         MemberContext entry = (MemberContext) dimMembers.get(i);
         // Dimensions are matched by dimension ID only; on a match the newly built context is
         // discarded and the existing index returned.
         if (entry.equals(dimension))
            return i;
      }

      // not there so add it
      int dimIndex = dimMembers.size();
      dimMembers.add(dimension);
      // The index is set to the list position before it grew, so it equals the returned value.
      dimension.setDimIndex(dimIndex);
      return dimIndex;
   }
   

   public boolean equals(MemberContext member)
   {
      return Utility.compareObj(member.getDimID(), getDimID());
   }
   
   public boolean equals(Object o)
   {
      if (o instanceof RuleMemberContext)
      {
         RuleMemberContext entry = (RuleMemberContext) o;
         return Utility.compareObj(entry.getDimID(), getDimID());
      }
      return false;
   }
   
   public void setStateString(String dimensionMembers, boolean isCheckpoint)
   {
      // The string is split before each ID is unescaped, so an escaped separator inside a dimension
      // or member ID stays part of that ID.
      String strMembers = dimensionMembers;

      int separator = strMembers.indexOf(DIMENSION_SEPARATOR_S);
      // Without a dimension separator the whole string is the dimension ID and the member list is
      // empty.
      if (separator == -1)
      {
         m_dimension = Utility.unescapeStateString(strMembers, ESCAPE_CHARS, null, '-');
         m_members = new ArrayList();
         return;
      }

      m_dimension = Utility.unescapeStateString(strMembers.substring(0,separator), ESCAPE_CHARS, null, '-');
      strMembers = strMembers.substring(separator+1);

      m_members = new ArrayList();
      // StringTokenizer skips empty tokens, so an empty member between two separators is dropped
      // and later indexes shift.
      StringTokenizer tokenizer = new StringTokenizer(strMembers, MEMBER_SEPARATOR_S);
      while(tokenizer.hasMoreTokens())
      {
         String mem = tokenizer.nextToken();
         m_members.add(Utility.unescapeStateString(mem, ESCAPE_CHARS, null, '-'));
      }
   }

   public String getStateString()
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append(Utility.escapeStateString(getDimID(), ESCAPE_CHARS, null, '-'));
      
      // The dimension separator comes before the first member and the member separator before each
      // later one, e.g. dim, a, b give "dim" + D + "a" + M + "b".
      String separator = DIMENSION_SEPARATOR_S;
      for (int i = 0; i < m_members.size(); i++)
      {
         buffer.append(separator);
         separator = MEMBER_SEPARATOR_S;
         
         buffer.append(Utility.escapeStateString((String)m_members.get(i), ESCAPE_CHARS, null, '-'));
      }


      return buffer.toString();
   }
   
   
   public static List deserializeDimMembersContext(String dimMemberPairs)
   {
      List list = new ArrayList();

      if (dimMemberPairs != null && dimMemberPairs.length() > 0)
      {
         StringTokenizer tokenizer = new StringTokenizer(dimMemberPairs, ENTRY_SEPARATOR_S);

         while (tokenizer.hasMoreTokens())
         {
            String entry = tokenizer.nextToken();

            RuleMemberContext context = new RuleMemberContext();
            
            // The index is the position in the list, set before the entry is parsed, so it matches
            // even if parsing leaves the entry empty.
            context.setDimIndex(list.size());
            list.add(context);
            context.setStateString(entry, false);
         }
      }
      
      return list;
   }
   
   
   public static String serializeDimMembersContext(List dimMembers)
   {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < dimMembers.size(); i++)
      {
         Object entry = dimMembers.get(i);
         if (entry instanceof RuleMemberContext)
         {
            RuleMemberContext memberContext = (RuleMemberContext) entry;
            buffer.append(memberContext.getStateString());

            // Entries that are not RuleMemberContext are skipped, but the separator check uses the
            // full list size, so skipping the last entry leaves a trailing separator.
            if (i < dimMembers.size() - 1)
               buffer.append(ENTRY_SEPARATOR_S);
         }
      }
      
      return buffer.toString();
   }

   /**
    * Holds the value of the DimID property.
    */
   protected String m_dimension;

   /**
    * Holds the members of the dimension.
    */
   protected List m_members;
   
   /**
    * The index of this dimension in the context.
    */
   protected int m_dimIndex;
}
