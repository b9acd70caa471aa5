/*
 * Names each kind of page template and ties it to a short string tag, which toString returns;
 * detectTemplate maps a tag string back to a constant by prefix, falling back to NONE.
 */
package velneria.android.ui.templates;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Available template types.
 * 
 */
public enum ETemplateType {
	/**
	 * Declaration order matters, because detectTemplate takes the first prefix match:
	 * "documentswithnews" and "documents" must come before "document", and "videos" before
	 * "video".
	 */
	DOCUMENTS_WITH_NEWS   ("documentswithnews"),
	DOCUMENTS_OF_ISSUE    ("documentofissue"),
	DOCUMENTS             ("documents"),
	ISSUES                ("issues"),
	GALLERIES             ("galleries"),
	VIDEOS                ("videos"),
	FAVORITE              ("favorite"),
	NEWS                  ("news"),
	DOCUMENT              ("document"),
	SEARCH                ("search"),
	VIDEO                 ("video"),
	GALLERY               ("gallery"),
	PHOTO                 ("photo"),
	SPLASH                ("splash"),
	BROWSER               ("browser"),
	AUDIO                 ("audio"),
	
	NONE                  ("none"),
	;

	@Nonnull
	public final String tag;

	private ETemplateType(@Nonnull final String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return tag;
	}

	// Helpers ////////////////////////////////////////////////////////////////

	/**
	 * Detects template from its tag.
	 * 
	 * @param tag String description of template.
	 * @return Recognized template type or ETemplateType.NONE if template is not recognized.
	 */
	@Nonnull
	public static ETemplateType detectTemplate(@Nullable final String tag) {
		// Null or empty input returns NONE without scanning the constants.
		if (null == tag || tag.length() <= 0) {
			return NONE;
		}
		for (final ETemplateType type : ETemplateType.values()) {
			// Extra text after a tag is allowed: "video42" fails the "videos" test and then
			// matches VIDEO.
			if (tag.startsWith(type.tag)) {
				return type;
			}
		}
		return NONE;
	}

	public static boolean isNone(@Nullable final String template) {
		return NONE == detectTemplate(template);
	}

}
