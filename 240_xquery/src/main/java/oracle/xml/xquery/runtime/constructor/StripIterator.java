/*
 * Removes type annotations from a token stream, pulling one input token per fetchNext call. A
 * rewritten attribute begin is followed by two queued tokens held in a one-slot pending field: an
 * untyped atomic with the attribute's string value, then an end token. A depth counter tells
 * top-level atomics, which are joined into text, from typed values inside nodes, which are
 * dropped.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Strips type information from the tokens of its input: attributes become
 * untyped atomic values and elements become untyped.
 */
public final class StripIterator extends GenericIterator{
	private TokenIterator input;
	private TokenFactory tf;
	/**
	 * Holds the untyped atomic and then the end-attribute token still owed after a rewritten
	 * attribute begin; null when nothing is queued.
	 */
	private Token pendingAttributeToken;
	/**
	 * Open nodes of the input; atomic values at zero are items of the sequence, deeper ones are
	 * the typed values of their nodes.
	 */
	private int depth;

	public StripIterator(ItemIterator input, TokenFactory tf) {
		this.input = DeflateRec.wrap(input);
		this.tf = tf;
	}

	public void open() throws XQueryException {
		super.open();
		input.open();
	}

	public void close() throws XQueryException {
		super.close();
		input.close();
	}

	protected Token fetchNext() throws XQueryException {
		// Queued attribute tokens are handed out before any new input is read, so an attribute's
		// begin, value and end stay together.
		if(pendingAttributeToken != null)
			return processPendingAttributeToken();

		for (;;) {
			Token token = input.next();
			if (token == null)
				return null;

			switch (token.getKind()) {
			case Token.Kind.BEGIN_ATTRIBUTE:
				return stripBeginAttribute((BeginAttributeToken) token);

			case Token.Kind.BEGIN_ELEMENT:
				depth++;
				return stripBeginElement((BeginElementToken) token);

			default:
				// Atomic items of the sequence become one text, adjacent ones joined by a space;
				// the typed values inside nodes are dropped.
				if (Token.Kind.isSimple(token)) {
					if (depth > 0)
						continue;
					StringBuilder text = new StringBuilder(((AtomicToken) token).serialize());
					Token follow = input.peekNext();
					while (follow != null && Token.Kind.isSimple(follow)) {
						text.append(' ').append(((AtomicToken) input.next()).serialize());
						follow = input.peekNext();
					}
					return tf.createText(text.toString());
				}
				// Other nested begins raise depth and any end lowers it, so depth is back at zero
				// once the node that raised it closes.
				if (Token.Kind.isNested(token.getKind()))
					depth++;
				else if (Token.Kind.isEnd(token.getKind()))
					depth--;

				return token;
			}
		}
	}

	/**
	 * Returns the queued token and advances the queue: an untyped atomic is replaced by a new
	 * end-attribute token, and returning that end clears the slot, so each attribute needs two
	 * calls after its begin.
	 */
	private Token processPendingAttributeToken() {
		Token result = pendingAttributeToken;
		if(result.getKind() == Token.Kind.END_ATTRIBUTE)
			pendingAttributeToken = null;
		else
			pendingAttributeToken = tf.createEndAttribute();
		return result;
	}

	private Token stripBeginAttribute(BeginAttributeToken atBegin)  throws XQueryException {
		String value = StringValue.Attribute.getStringValue(input);
		pendingAttributeToken = tf.createUntypedAtomic(value);
		return tf.createBeginAttribute(atBegin.getQName(), XQueryType.UNTYPEDATOMIC.profile());
	}

	private Token stripBeginElement(BeginElementToken input) {
		// An element that is already untyped and has no ID passes through unchanged; any other
		// element gets a new begin token with the same name and the untyped type.
		if (XMLSchemaType.UNTYPED.equals(input.getTypeQName()) && input.getID() == null)
			return input;
		else
			return tf.createBeginElement(input.getQName(), XQueryType.UNTYPED.profile());
	}

	public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException{
		throw new CloneNotSupportedException();
	}
}
