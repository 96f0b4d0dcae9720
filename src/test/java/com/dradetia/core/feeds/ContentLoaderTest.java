/*
 * Calls ContentLoader.fetch with Feed entries that point at a local CloudServer answering canned
 * RSS, Atom and broken XML, then checks the returned stories field by field. The Story getters
 * carry these values: getAuthor holds the title, getSource the text, getCategory the link,
 * getUpdatedAt the feed's id and getPublishedAt the date in seconds.
 */
package com.dradetia.core.feeds;

import static org.junit.Assert.assertEquals;

import com.dradetia.core.models.Feed;
import com.dradetia.core.models.Story;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import java.util.List;
import java.util.Vector;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ContentLoaderTest {

	private static final String RSS = "<?xml version=\"1.0\"?>"
			+ "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>News</title><link>http://example.com/</link>"
			+ "<item><title>Gates &lt;b&gt;open&lt;/b&gt;</title><link>stories/gates.html</link>"
			+ "<description><![CDATA[<p>Bring a blanket.</p><img src=\"img/gates.jpg\">]]></description>"
			+ "<pubDate>Tue, 03 Jun 2008 11:05:30 GMT</pubDate></item>"
			+ "<item><title>Stage photo</title><link>http://example.com/photo</link>"
			+ "<enclosure url=\"http://example.com/photo.jpg\" type=\"image/jpeg\" length=\"1\"/>"
			+ "<dc:date>2012-06-01T18:30:00Z</dc:date></item>"
			+ "</channel></rss>";

	private static final String ATOM = "<?xml version=\"1.0\"?>"
			+ "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Updates</title><updated>2012-06-02T00:00:00Z</updated>"
			+ "<entry><title>Set times</title>"
			+ "<link rel=\"enclosure\" type=\"image/png\" href=\"/img/times.png\"/>"
			+ "<link href=\"/updates/times\"/>"
			+ "<summary>All set times.</summary><content type=\"html\">The full schedule.</content>"
			+ "<updated>2012-06-01T18:30:00Z</updated><published>2012-05-31T18:30:00Z</published></entry>"
			+ "</feed>";

	/**
	 * RSS items and Atom entries become stories of their feed, in order: title, text (Atom's
	 * summary before its content), link, date in seconds (pubDate, dc:date, Atom's published
	 * before updated) and image (enclosure, else the description's first img); links are resolved
	 * against the feed's address. A feed that answers an error or is not XML adds nothing.
	 */
	@Test
	public void rssAndAtomFeedsBecomeStoriesOfTheirFeed() throws Exception {
		try (CloudServer cloud = new CloudServer()) {
			cloud.answer("/Feeds/news.rss", new MockResponse().setBody(RSS));
			cloud.answer("/Feeds/updates.atom", new MockResponse().setBody(ATOM));
			// Truncated XML, which must yield no stories.
			cloud.answer("/Feeds/broken.xml", new MockResponse().setBody("<rss><channel><item><title>Cut"));
			String feeds = cloud.directory() + "Feeds/";
			Vector<Feed> request = new Vector<Feed>();
			request.add(new Feed(1, "News", feeds + "news.rss", 1, false, ""));
			// gone.xml gets no canned answer; the test expects this feed to add no story.
			request.add(new Feed(2, "Gone", feeds + "gone.xml", 1, false, ""));
			request.add(new Feed(3, "Broken", feeds + "broken.xml", 1, false, ""));
			// Spaces around the address must be trimmed for the Atom feed to load.
			request.add(new Feed(4, "Updates", " " + feeds + "updates.atom ", 1, false, ""));

			List<Story> stories = new ContentLoader(RuntimeEnvironment.getApplication()).fetch(null, 8, request).getStories();

			// Two stories come from news.rss and one from updates.atom; the gone and broken feeds
			// add none.
			assertEquals(3, stories.size());
			Story gates = stories.get(0);
			assertEquals(1, gates.getUpdatedAt());
			assertEquals("Gates <b>open</b>", gates.getAuthor());
			assertEquals("<p>Bring a blanket.</p><img src=\"img/gates.jpg\">", gates.getSource());
			assertEquals(feeds + "stories/gates.html", gates.getCategory());
			// The pubDate, 3 June 2008 11:05:30 GMT, as Unix seconds.
			assertEquals(1212491130L, gates.getPublishedAt());
			// The description's first img, resolved against the feed's folder like the link.
			assertEquals(feeds + "img/gates.jpg", gates.getImageUrl());

			Story photo = stories.get(1);
			assertEquals("", photo.getSource());
			assertEquals(1338575400L, photo.getPublishedAt());
			assertEquals("http://example.com/photo.jpg", photo.getImageUrl());

			Story times = stories.get(2);
			assertEquals(4, times.getUpdatedAt());
			assertEquals("All set times.", times.getSource());
			assertEquals(cloud.directory() + "updates/times", times.getCategory());
			// 1338489000 is the published time 2012-05-31T18:30:00Z, one day (86400 seconds)
			// before updated, so published is taken over updated.
			assertEquals(1338489000L, times.getPublishedAt());
			// A root-relative path resolves against the server root, not the Feeds folder.
			assertEquals(cloud.directory() + "img/times.png", times.getImageUrl());
		}
	}

	/** A feed whose items carry dates the app can't read ("yesterday", "June 3, 2008") keeps its stories, undated. */
	@Test
	public void unreadableDatesLeaveTheStoriesUndated() throws Exception {
		try (CloudServer cloud = new CloudServer()) {
			cloud.answer("/Feeds/news.rss", new MockResponse().setBody("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
					+ "<item><title>Gates open</title><pubDate>yesterday</pubDate></item>"
					+ "<item><title>Stage photo</title><pubDate>June 3, 2008</pubDate></item></channel></rss>"));
			Vector<Feed> request = new Vector<Feed>();
			request.add(new Feed(1, "News", cloud.directory() + "Feeds/news.rss", 1, false, ""));

			List<Story> stories = new ContentLoader(RuntimeEnvironment.getApplication()).fetch(null, 8, request).getStories();

			assertEquals(2, stories.size());
			assertEquals("Gates open", stories.get(0).getAuthor());
			// An unparseable pubDate leaves the date 0, but the story is still kept.
			assertEquals(0, stories.get(0).getPublishedAt());
			assertEquals("Stage photo", stories.get(1).getAuthor());
			assertEquals(0, stories.get(1).getPublishedAt());
		}
	}
}
