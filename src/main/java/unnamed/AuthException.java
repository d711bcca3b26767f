/*
 * A ChannelException subtype with only its implicit no-argument constructor, so it carries no
 * message.
 */
package unnamed;

public final class AuthException extends ChannelException {
	private static final long serialVersionUID = 1L;
}
