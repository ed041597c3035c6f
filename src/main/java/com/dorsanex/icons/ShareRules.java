package com.dorsanex.icons;

import com.prisalor.netaccount.ShareInvitation;

/**
 * What can be done with a calendar share, read from its state flags. A share is pending until it
 * is accepted, rejected, revoked or expired.
 */
public class ShareRules {

	public static boolean canAccept(ShareInvitation share) {
		return !share.isAccepted() && !share.isRejected() && !share.isRevoked() && !share.isExpired();
	}

	/**
	 * Only the sender revokes, and only a share still in force (pending or accepted); any other
	 * share is deleted instead.
	 */
	public static boolean canRevoke(ShareInvitation share) {
		return share.isSent() && !share.isRevoked() && !share.isRejected() && !share.isExpired();
	}

	public static boolean canDelete(ShareInvitation share) {
		return !canRevoke(share);
	}

	/**
	 * A pending invitation the user has not dismissed needs cloud sharing to be accepted.
	 */
	public static boolean requiresCloudSharing(ShareInvitation share) {
		return canAccept(share) && !share.isDismissed();
	}

	public static CharSequence getDescription(ShareInvitation share) {
		return share.getEmail();
	}
}
