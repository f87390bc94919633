package oracle.xml.xquery.runtime.util;

import java.util.ArrayList;
import java.util.Collection;

import oracle.xml.xquery.tokens.Token;

/** A growable list of tokens, kept in the order they were added; it is reused after {@link #clear()}. */
public class TokenBuffer
{
  private final ArrayList<Token> m_tokens = new ArrayList<Token>();

  public void add(Token token)
  {
    m_tokens.add(token);
  }

  public void addAll(Collection<? extends Token> tokens)
  {
    m_tokens.addAll(tokens);
  }

  public Token get(int index)
  {
    return m_tokens.get(index);
  }

  public int size()
  {
    return m_tokens.size();
  }

  public void clear()
  {
    m_tokens.clear();
  }
}
