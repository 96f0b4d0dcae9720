package com.dradetia.core.parsers;

import com.dradetia.core.models.Story;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.net.URI;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SAX handler for a news feed, RSS 2.0 (&lt;item&gt;) or Atom (&lt;entry&gt;). Each item becomes a
 * Story, filled the way the feed screens store it in StoryCache:
 * <ul>
 * <li>author: the item's title (StoryCache.Title)</li>
 * <li>source: its description, Atom summary or content (StoryCache.Description)</li>
 * <li>category: its link (StoryCache.Link)</li>
 * <li>publishedAt: pubDate, Atom published or updated, or dc:date (StoryCache.PubDate)</li>
 * <li>imageUrl: a media:content or media:thumbnail image, an image enclosure, or else the first
 * &lt;img&gt; of the description (StoryCache.Image)</li>
 * <li>updatedAt: the id of the feed (StoryCache.FeedID)</li>
 * </ul>
 * Title and description are "" when the item has none. Relative links and images are resolved
 * against the feed's URL. Elements outside the items (the channel's own title...) are ignored.
 */
public class FeedXmlHandler extends DefaultHandler {

	/** The first image of an HTML description */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	private final long feedId;

	private final String url;

	private final Vector<Story> stories = new Vector<Story>();

	/** The item being read; null outside an item */
	private Story story;

	/** Whether the item being read has its date, image or description already */
	private boolean hasDate, hasImage, hasDescription;

	/** Depth of the element being read, and of the item being read */
	private int depth, itemDepth;

	/**
	 * Text of the item's child element being read; the text of elements inside it (e.g. inline
	 * HTML) is part of it
	 */
	private final StringBuilder text = new StringBuilder();

	/**
	 * Define constructor
	 * @param feedId The id of the feed, stored with each story
	 * @param url The URL the feed was read from
	 */
	public FeedXmlHandler(long feedId, String url) {
		this.feedId = feedId;
		this.url = url;
	}

	/**
	 * Gets the stories of the parsed document
	 * @return The stories, in document order
	 */
	public Vector<Story> getStories() {
		return stories;
	}

	@Override
	public void startDocument() {
		stories.clear();
		story = null;
		depth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = nameOf(localName, qName);
		depth++;

		if (story == null && ("item".equals(name) || "entry".equals(name))) {
			itemDepth = depth;
			story = new Story();
			story.setAuthor("");
			story.setSource("");
			story.setUpdatedAt(feedId);
			hasDate = hasImage = hasDescription = false;
			return;
		}
		if (story == null) {
			return;
		}
		if (depth == itemDepth + 1) {
			text.setLength(0);
		}

		if ("link".equals(name)) {
			// Atom links carry the address in href; RSS links in their text (read in endElement).
			String href = attributes.getValue("href");
			if (href != null) {
				String rel = attributes.getValue("rel");
				String type = attributes.getValue("type");
				if (rel == null || "alternate".equals(rel)) {
					story.setCategory(resolve(href));
				} else if ("enclosure".equals(rel) && type != null && type.startsWith("image/") && !hasImage) {
					story.setImageUrl(resolve(href));
					hasImage = true;
				}
			}
		} else if ("enclosure".equals(name)) {
			String enclosure = attributes.getValue("url");
			String type = attributes.getValue("type");
			if (enclosure != null && type != null) {
				if (type.startsWith("image/") && !hasImage) {
					story.setImageUrl(resolve(enclosure));
					hasImage = true;
				} else if (type.startsWith("video/")) {
					story.setVideoUrl(resolve(enclosure));
				}
			}
		} else if ("media:content".equals(name)) {
			String media = attributes.getValue("url");
			String medium = attributes.getValue("medium");
			String type = attributes.getValue("type");
			boolean image = "image".equals(medium) || (type != null && type.startsWith("image/"));
			if (media != null && image && !hasImage) {
				story.setImageUrl(resolve(media));
				hasImage = true;
			}
		} else if ("media:thumbnail".equals(name)) {
			String thumbnail = attributes.getValue("url");
			if (thumbnail != null) {
				story.setThumbnailUrl(resolve(thumbnail));
				if (!hasImage) {
					story.setImageUrl(resolve(thumbnail));
					hasImage = true;
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		int level = depth--;
		if (story == null || level > itemDepth + 1) {
			return;
		}
		String name = nameOf(localName, qName);
		String value = text.toString().trim();

		if (level == itemDepth) {
			if (!hasImage) {
				// Many feeds only have their picture inside the HTML of the description.
				Matcher img = IMG_SRC.matcher(story.getSource());
				if (img.find()) {
					story.setImageUrl(resolve(img.group(1)));
				}
			}
			stories.add(story);
			story = null;
		} else if ("title".equals(name)) {
			story.setAuthor(value);
		} else if ("link".equals(name)) {
			if (value.length() > 0) {
				story.setCategory(resolve(value));
			}
		} else if ("description".equals(name) || "summary".equals(name)) {
			if (!hasDescription) {
				story.setSource(value);
				hasDescription = value.length() > 0;
			}
		} else if ("content".equals(name) || "content:encoded".equals(name)) {
			// The full text is used only when there is no summary.
			if (!hasDescription) {
				story.setSource(value);
				hasDescription = value.length() > 0;
			}
		} else if ("pubDate".equals(name) || "published".equals(name) || "dc:date".equals(name)) {
			if (value.length() > 0) {
				story.setPublishedAt(value);
				hasDate = true;
			}
		} else if ("updated".equals(name)) {
			if (value.length() > 0 && !hasDate) {
				story.setPublishedAt(value);
			}
		} else if ("comments".equals(name)) {
			story.setCommentsUrl(resolve(value));
		}
	}

	/**
	 * The element's name with its prefix (e.g. "media:content"), whether or not the parser is
	 * namespace aware.
	 */
	private static String nameOf(String localName, String qName) {
		return qName == null || qName.length() == 0 ? localName : qName;
	}

	/**
	 * Resolves a link against the feed's URL; a link that cannot be resolved is kept as it is.
	 */
	private String resolve(String link) {
		try {
			return url == null ? link : new URI(url.trim()).resolve(link.trim()).toString();
		} catch (Exception e) {
			return link;
		}
	}
}
