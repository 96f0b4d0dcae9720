-- Prebuilt database of the "guide" skin.
--
-- Nothing in the app creates a schema: on first start DatabaseHelper copies the raw resource
-- db<skin> ("dbguide") to guide.sqlite, and AppPreferences.loadSkin copies the Settings rows into
-- the skin's preferences. The build makes that raw resource from this file:
--   sqlite3 <generated res>/raw/dbguide < src/main/sql/dbguide.sql
--
-- What the code relies on:
-- * Times are epoch seconds (the code multiplies them by 1000) and are shown in the instance's
--   TimeZone, an Olson id, which lists and details reach through Locations -> Instances.
-- * ParentType codes: 2 Event, 3 Item, 4 SubItem, 5 Location, 6 Vendor, 7 VendorItem,
--   20 Sponsor, 21 SponsorItem, 80 numbered List, 124 Featured.
-- * Cursors are read by column name, case-sensitively: keep the spelling of the names.
-- * The provider joins several of these tables and the code adds unqualified conditions
--   (StartDate, EndDate, Favorite, Like, ParentID, ParentType...), so such a name must stay in
--   only one table of each join.

-- DatabaseHelper opens the file as version 1.
PRAGMA user_version = 1;

BEGIN TRANSACTION;

-- Configuration -------------------------------------------------------------------------------

-- Skin settings, copied as text into the skin's preferences (AppPreferences.loadSkin); numbers
-- and flag masks are read back with getInt.
CREATE TABLE Settings (
	Name TEXT PRIMARY KEY,
	Value TEXT
);

CREATE TABLE Instances (
	_id INTEGER PRIMARY KEY,
	Name TEXT,
	TimeZone TEXT,
	AccessCode TEXT,	-- empty: no password
	Active INTEGER
);

-- Menu rows. Type is the command (MainActivity.handleMenuAction, IntentLauncher.openScreen),
-- Custom its data. ParentMenuItemID 0 is the top level, otherwise the _id of a Type -1 row
-- (sub-menu). InstanceID 0 shows the row in every instance.
CREATE TABLE MenuItems (
	_id INTEGER PRIMARY KEY,
	InstanceID INTEGER,
	ParentMenuItemID INTEGER,
	Active INTEGER,
	Type INTEGER,
	Name TEXT,
	Custom TEXT,
	Image TEXT,		-- skin file of the grid/sliding menu icon, "<Image>_pressed" when pressed
	SortID INTEGER
);

CREATE TABLE Ads (
	_id INTEGER PRIMARY KEY,
	Type INTEGER,		-- 1 banner bottom, 2 interstitial, 3 banner left, 4 list item
	Weight INTEGER,
	StartDate INTEGER,	-- 0: open ended
	EndDate INTEGER,
	URL TEXT,
	Image TEXT		-- file under CloudDirectory/Ads/
);

-- Featured rows run their ParentType as a command with ParentID as the id and Custom as data.
CREATE TABLE Featured (
	_id INTEGER PRIMARY KEY,
	InstanceID INTEGER,
	Name TEXT,
	Description TEXT,
	ParentType INTEGER,
	ParentID INTEGER,
	Custom TEXT,
	SortID INTEGER
);

-- Info pages: a row with a Url opens it; a row whose ParentID is 0 opens the rows whose
-- ParentEventInfoID is its _id. ParentEventInfoID below 1 is the top level.
CREATE TABLE EventInfo (
	_id INTEGER PRIMARY KEY,
	InstanceID INTEGER,
	ParentEventInfoID INTEGER,
	Name TEXT,
	Description TEXT,
	Url TEXT,
	ParentID INTEGER,
	SortID INTEGER
);

-- Filled by the weather download.
CREATE TABLE WeatherItems (
	ID INTEGER,
	InstanceID INTEGER,
	Day INTEGER,
	Location TEXT,
	ImageURL TEXT,
	Icon TEXT,
	SkyIcon TEXT,
	TempHigh TEXT,
	TempLow TEXT,
	Precipitation TEXT,
	HeatIndex TEXT,
	WindChill TEXT,
	Summary TEXT,
	Detail TEXT,
	Active INTEGER
);

-- Places and time ---------------------------------------------------------------------------

CREATE TABLE Locations (
	_id INTEGER PRIMARY KEY,
	InstanceID INTEGER,
	Name TEXT,
	SortID INTEGER
);

CREATE TABLE TimeIntervals (
	_id INTEGER PRIMARY KEY,
	InstanceID INTEGER,
	Name TEXT,
	StartDate INTEGER,
	EndDate INTEGER
);

-- Records -----------------------------------------------------------------------------------

CREATE TABLE Events (
	_id INTEGER PRIMARY KEY,
	LocationID INTEGER,
	Name TEXT,
	Description TEXT,
	StartDate INTEGER,
	EndDate INTEGER,
	PhoneNumber TEXT,
	TicketUrl TEXT,
	WebsiteUrl TEXT,
	DirectionsUrl TEXT,
	EmbeddedPageUrl TEXT,
	FlickrCollectionUrl TEXT,
	URL TEXT		-- opened from the list with Open<Type>UrlFromList
);

CREATE TABLE Items (
	_id INTEGER PRIMARY KEY,
	Name TEXT,
	Description TEXT,
	PhoneNumber TEXT,
	TicketUrl TEXT,
	WebsiteUrl TEXT,
	DirectionsUrl TEXT,
	EmbeddedPageUrl TEXT,
	FlickrCollectionUrl TEXT,
	URL TEXT
);

-- Items taking part in events.
CREATE TABLE Participants (
	EventID INTEGER,
	ItemID INTEGER
);

CREATE TABLE SubItems (
	_id INTEGER PRIMARY KEY,
	ItemID INTEGER,
	Name TEXT
);

CREATE TABLE Vendors (
	_id INTEGER PRIMARY KEY,
	LocationID INTEGER,
	Name TEXT,
	Description TEXT,
	PhoneNumber TEXT,
	TicketUrl TEXT,
	WebsiteUrl TEXT,
	DirectionsUrl TEXT,
	EmbeddedPageUrl TEXT,
	FlickrCollectionUrl TEXT,
	URL TEXT
);

-- Vendors at events.
CREATE TABLE VendorParticipants (
	VendorID INTEGER,
	EventID INTEGER
);

CREATE TABLE VendorItems (
	_id INTEGER PRIMARY KEY,
	VendorID INTEGER,
	Name TEXT
);

CREATE TABLE Sponsors (
	_id INTEGER PRIMARY KEY,
	Name TEXT,
	Description TEXT,
	PhoneNumber TEXT,
	TicketUrl TEXT,
	WebsiteUrl TEXT,
	DirectionsUrl TEXT,
	EmbeddedPageUrl TEXT,
	FlickrCollectionUrl TEXT,
	URL TEXT
);

-- Sponsors of events.
CREATE TABLE SponsorParticipants (
	SponsorID INTEGER,
	EventID INTEGER
);

CREATE TABLE SponsorItems (
	_id INTEGER PRIMARY KEY,
	SponsorID INTEGER,
	Name TEXT
);

-- Numbered generic lists (command 80, Custom = ListNumber).
CREATE TABLE Lists (
	_id INTEGER PRIMARY KEY,
	ListNumber INTEGER,
	Name TEXT,
	Description TEXT,
	PhoneNumber TEXT,
	TicketUrl TEXT,
	WebsiteUrl TEXT,
	DirectionsUrl TEXT,
	EmbeddedPageUrl TEXT,
	FlickrCollectionUrl TEXT,
	URL TEXT
);

CREATE TABLE Links (
	_id INTEGER PRIMARY KEY,
	ParentID INTEGER,
	ParentType INTEGER,
	Name TEXT,
	Url TEXT
);

CREATE TABLE Tags (
	_id INTEGER PRIMARY KEY,
	Name TEXT
);

-- Type is the record type's name ("Event", "Item", "Vendor", "Sponsor", "List"), matched by the
-- slider filter; the tab and drop filters match ParentType.
CREATE TABLE TagAssociations (
	TagID INTEGER,
	ParentID INTEGER,
	ParentType INTEGER,
	Type TEXT,
	SortId INTEGER
);

CREATE TABLE Images (
	_id INTEGER PRIMARY KEY,
	FileName TEXT		-- handed to the image loader as the record's Image
);

-- The IsDefault = 1 row is the record's image.
CREATE TABLE ImageAssociations (
	ParentId INTEGER,
	ParentType INTEGER,
	ImageId INTEGER,
	IsDefault INTEGER
);

-- User state (written by the app) -----------------------------------------------------------

CREATE TABLE UserData (
	ParentID INTEGER,
	ParentType INTEGER,
	Favorite INTEGER,
	Like INTEGER,
	Vote INTEGER,
	Rating INTEGER
);

CREATE TABLE UserDataTotals (
	ParentID INTEGER,
	ParentType INTEGER,
	TotalFavorites INTEGER,
	TotalLikes INTEGER,
	TotalVotes INTEGER,
	AverageRating REAL
);

-- Joined into every single-record query; no column of it is read.
CREATE TABLE Ratings (
	ParentID INTEGER,
	ParentType INTEGER
);

CREATE TABLE Notes (
	_id INTEGER PRIMARY KEY,
	ParentID INTEGER,
	ParentType INTEGER,
	Note TEXT
);

-- Maps (the map page itself is a downloaded HTML folder named FileName) ----------------------

CREATE TABLE Maps (
	_id INTEGER PRIMARY KEY,
	FileName TEXT,		-- data of commands 101 and 115
	Name TEXT,
	MapType INTEGER,
	InitialZoom INTEGER,
	CenterLatitude REAL,
	CenterLongitude REAL,
	CenterButton INTEGER,
	LayerButton INTEGER,
	FlagButton INTEGER,
	SearchButton INTEGER
);

CREATE TABLE MapLayers (
	_id INTEGER PRIMARY KEY,
	MapID INTEGER,
	Name TEXT,
	Image TEXT,
	InitialZoom INTEGER,
	Hidden INTEGER
);

-- Action is the map action code, Filter its parameter (a record id or a URL).
CREATE TABLE MapAnnotations (
	_id INTEGER PRIMARY KEY,
	MapAnnotationId INTEGER,
	LayerID INTEGER,
	ParentId INTEGER,
	ParentType INTEGER,
	Name TEXT,
	Image TEXT,
	Latitude REAL,
	Longitude REAL,
	Action INTEGER,
	Filter TEXT
);

-- The user's flags.
CREATE TABLE MapPins (
	MapID INTEGER,
	FlagID INTEGER,
	Name TEXT,
	Latitude REAL,
	Longitude REAL
);

-- Feeds -------------------------------------------------------------------------------------

CREATE TABLE FeedTypes (
	_id INTEGER PRIMARY KEY,
	Type INTEGER,		-- 8 news, 9 social, 10 video, 11 photo
	Name TEXT,
	SortID INTEGER
);

CREATE TABLE Feeds (
	_id INTEGER PRIMARY KEY,
	FeedTypeID INTEGER,
	InstanceID INTEGER,
	Name TEXT,
	URL TEXT,
	SortID INTEGER
);

-- Stories of the feeds, replaced by each feed download; FeedID 25261 is the news ticker.
CREATE TABLE StoryCache (
	_id INTEGER PRIMARY KEY,
	FeedID INTEGER,
	Title TEXT,
	Description TEXT,
	Link TEXT,
	PubDate INTEGER,
	Image TEXT,
	Source TEXT
);

CREATE TABLE FeedinatorGroups (
	_id INTEGER PRIMARY KEY,
	Name TEXT,
	FilterType INTEGER	-- 1: a group of one feed opens as a slide show
);

-- FeedinatorFragment reads these eleven columns through a UNION with SELECT *: keep their
-- number and order.
CREATE TABLE FeedinatorFeeds (
	_id INTEGER PRIMARY KEY,
	InstanceID INTEGER,
	FeedinatorGroupId INTEGER,
	Name TEXT,
	Description TEXT,
	URL TEXT,
	ActionType INTEGER,	-- 1 video, 2 sub-feed, 3 story, 4 link
	ApiType INTEGER,
	DisplayFormat INTEGER,
	ShowImage INTEGER,
	ShowPostData INTEGER
);

-- Scavenger hunt ----------------------------------------------------------------------------

CREATE TABLE ScavengerItems (
	_id INTEGER PRIMARY KEY,
	Name TEXT,
	Description TEXT,
	PointValue INTEGER,
	Guid TEXT,		-- the code to scan
	Type TEXT		-- "2": photo item
);

-- A row per found item.
CREATE TABLE ScavCompletes (
	ParentID INTEGER
);

-- Queried and updated by _id through the provider; nothing reads other columns.
CREATE TABLE Assets (
	_id INTEGER PRIMARY KEY
);

-- Data -------------------------------------------------------------------------------------

-- Skin settings. Keys with a prefix exist per record type: Event, Item, Vendor, Sponsor, List1
-- (numbered list 1); feed keys per feed type: News, Social, Video, Photo, and "" for the
-- Feedinator. Flag masks are the sums of the option bits in com.dradetia.core.constants.
INSERT INTO Settings (Name, Value) VALUES
	-- services and links: none, the guide works offline
	('CloudDirectory', ''),
	('FlurryAPIKeyAndroid', ''),
	('AndroidFlurryAPIKey', ''),
	('GoogleAnalyticsAPIKey', ''),
	('UrbanAirshipKey', ''),
	('UrbanAirshipSecret', ''),
	('UrbanAirshipSender', ''),
	('UrbanAirshipTransport', 'gcm'),
	('FacebookKey', ''),
	('FacebookURL', ''),
	('DoStuffAPIKey', ''),
	('AppID', ''),
	('TickerUrl', ''),
	('TwitterFeedUrl', ''),
	('SlackerId', ''),
	('TermsOfUseURL', ''),
	('PrivacyPolicyURL', ''),
	('EventWebSite', ''),
	('ScavGDocURL', ''),
	('ScavSubmitEmail', ''),
	('FeedbackFormURL', ''),
	('AWSAccessKey', ''),
	('AWSSecretKey', ''),
	('AWSDynamoDBEndpoint', ''),
	('WebSyncAuthURL', ''),
	('WebSyncURL', ''),
	('WebSyncVotesURL', ''),
	-- identity and versions
	('EventName', 'Park Music Days'),
	('AppVersion', '1.0'),
	('DBVersion', '1'),
	('DatabaseCreatedOn', '2026-12-16'),
	('DynamicUpdateVersion', '0'),
	('DynamicDBNode', '0'),
	('StaticUpdateVersion', '0'),
	('StaticDBNode', '0'),
	-- behaviour: MenuType 0 is the text menu list; WidgetOptions 128 (SyncEnabled) shows no
	-- main-screen widget and offers the web sync sign-in in Settings
	('MenuType', '0'),
	('WidgetOptions', '128'),
	('FeedFlags', '0'),
	('AdsEnabledFor', '0'),
	('InterstitialsEnabledFor', '0'),
	('AdFrequency', '4'),
	('CountdownDate', '1821283200'),
	('HidePastEvents', '0'),
	('HidePastEventsInterval', '86400'),
	('EventComingPreDuration', '0'),
	('EventComingPostDuration', '0'),
	('CustomReminderTime', '15'),
	('DetailCellType', '2'),
	('SchedBarOrder', ''),
	('FavoritesCountEventsEnabled', '0'),
	('FavoritesCountItemsEnabled', '0'),
	('FavoritesCountVendorsEnabled', '0'),
	('FavoritesCountSponsorsEnabled', '0'),
	-- colours, AARRGGBB
	('TitleColor', 'FFFFFFFF'),
	('TextColor', 'FF222222'),
	('ButtonTextColor', 'FF222222'),
	('CellColor', 'FFFFFFFF'),
	('AltCellColor', 'FFF2F2F2'),
	('CellTextColor', 'FF222222'),
	('CellHeaderColor', 'FF444444'),
	('HeaderTextColor', 'FFFFFFFF'),
	('DividerColor', 'FFCCCCCC'),
	('MenuTextColor', 'FF222222'),
	('MenuCellColor', 'FFFFFFFF'),
	('DetailBackColor', 'FFFFFFFF'),
	('DetailTextColor', 'FF222222'),
	('WebViewColor', 'FFFFFFFF'),
	('TickerTextColor', 'FFFFFFFF'),
	('CountdownTextColor', 'FFFFFFFF'),
	('WeatherSummaryTextColor', 'FFFFFFFF'),
	('FeaturedItemTextColor', 'FFFFFFFF'),
	('ImageViewerBackgroundColor', 'FF000000'),
	-- texts
	('TermInstance', 'Festival'),
	('InstancePickerDialogTitle', 'Select Festival:'),
	('TermLocation', 'Stage'),
	('TermLocationPlural', 'Stages'),
	('FavoritesCountLabel', 'VALUE favorites'),
	('VoteChangeConfirmedText', 'You voted for PREVIOUSVOTE. Change your vote to NEWVOTE?'),
	('EnterPasswordTitleText', 'Access Code'),
	('EnterPasswordMessageText', 'Enter the access code for this festival.'),
	('EnterPasswordHintText', 'Access code'),
	('WrongPasswordDialogTitle', 'Wrong Code'),
	('WrongPasswordDialogMessage', 'That access code is not correct.'),
	('WrongPasswordDialogConfirm', 'OK'),
	('GeneralSocialCaption', 'I''m at Park Music Days!'),
	-- scavenger hunt
	('ScavHuntGameName', 'Festival Hunt'),
	('ScavSocialCaption', 'I found it at Park Music Days!'),
	('ScavEmailResults', '1'),	-- 1: the score is posted to ScavGDocURL only
	('ScavengerThreshold', '20'),
	-- per record type. RatingOptions 1: favorites. ItemActions 33: share and notes, 1: share.
	-- ListOptions 2: search. Tab content 1 description, 5 artists of an event, 10 events of an
	-- artist. Line types 1 name, 2 location, 3 date, 4 time, 5 description. Bar type 2: days.
	('TermEvent', 'Event'),
	('TermEventPlural', 'Events'),
	('EventRatingOptions', '1'),
	('EventItemActions', '33'),
	('EventListOptions', '2'),
	('EventCellFormat', '1'),
	('EventCellLine1Type', '1'),
	('EventCellLine2Type', '4'),
	('EventCellLine3Type', '2'),
	('EventDetailLine1', '3'),
	('EventDetailLine2', '4'),
	('EventDetailLine3', '2'),
	('EventDetailLine4', '0'),
	('EventDetailLine5', '0'),
	('EventButtonBarType', '2'),
	('EventSliderBarType', '0'),
	('EventDropBarType', '0'),
	('EventBarOrder', 'button'),
	('EventFirstTabContent', '1'),
	('EventSecondTabContent', '5'),
	('EventThirdTabContent', '0'),
	('EventTabNames', 'About|Artists'),
	('OpenEventUrlFromList', '0'),
	('NoRecordsEventGeneral', 'No events.'),
	('NoRecordsEventFavorite', 'No favorite events yet.'),
	('NoRecordsEventComingUp', 'Nothing coming up.'),
	('NoRecordsEventSearch', 'No events found.'),
	('NoRecordsEventDetailTab1', ''),
	('NoRecordsEventDetailTab2', 'No artists listed.'),
	('NoRecordsEventDetailTab3', ''),
	('EventSocialCaption', 'Seeing EVENTNAME at CLIENTEVENTNAME!'),
	('EventPhotoCaption', 'EVENTNAME at CLIENTEVENTNAME'),
	('TermItem', 'Artist'),
	('TermItemPlural', 'Artists'),
	('ItemRatingOptions', '1'),
	('ItemItemActions', '1'),
	('ItemListOptions', '2'),
	('ItemCellFormat', '1'),
	('ItemCellLine1Type', '1'),
	('ItemCellLine2Type', '0'),
	('ItemCellLine3Type', '0'),
	('ItemDetailLine1', '0'),
	('ItemDetailLine2', '0'),
	('ItemDetailLine3', '0'),
	('ItemDetailLine4', '0'),
	('ItemDetailLine5', '0'),
	('ItemButtonBarType', '0'),
	('ItemSliderBarType', '0'),
	('ItemDropBarType', '0'),
	('ItemBarOrder', ''),
	('ItemFirstTabContent', '1'),
	('ItemSecondTabContent', '10'),
	('ItemThirdTabContent', '0'),
	('ItemTabNames', 'About|Sets'),
	('OpenItemUrlFromList', '0'),
	('NoRecordsItemGeneral', 'No artists.'),
	('NoRecordsItemFavorite', 'No favorite artists yet.'),
	('NoRecordsItemComingUp', ''),
	('NoRecordsItemSearch', 'No artists found.'),
	('NoRecordsItemDetailTab1', ''),
	('NoRecordsItemDetailTab2', 'No sets listed.'),
	('NoRecordsItemDetailTab3', ''),
	('ItemSocialCaption', 'Listening to ITEMNAME at CLIENTEVENTNAME!'),
	('ItemPhotoCaption', 'ITEMNAME at CLIENTEVENTNAME'),
	('TermVendor', 'Vendor'),
	('TermVendorPlural', 'Vendors'),
	('VendorRatingOptions', '0'),
	('VendorItemActions', '0'),
	('VendorListOptions', '2'),
	('VendorCellFormat', '1'),
	('VendorCellLine1Type', '1'),
	('VendorCellLine2Type', '2'),
	('VendorCellLine3Type', '0'),
	('VendorDetailLine1', '2'),
	('VendorDetailLine2', '0'),
	('VendorDetailLine3', '0'),
	('VendorDetailLine4', '0'),
	('VendorDetailLine5', '0'),
	('VendorButtonBarType', '0'),
	('VendorSliderBarType', '0'),
	('VendorDropBarType', '0'),
	('VendorBarOrder', ''),
	('VendorFirstTabContent', '1'),
	('VendorSecondTabContent', '0'),
	('VendorThirdTabContent', '0'),
	('VendorTabNames', 'About'),
	('OpenVendorUrlFromList', '0'),
	('NoRecordsVendorGeneral', 'No vendors.'),
	('NoRecordsVendorFavorite', 'No favorite vendors yet.'),
	('NoRecordsVendorComingUp', ''),
	('NoRecordsVendorSearch', 'No vendors found.'),
	('NoRecordsVendorDetailTab1', ''),
	('NoRecordsVendorDetailTab2', ''),
	('NoRecordsVendorDetailTab3', ''),
	('VendorSocialCaption', 'At VENDORNAME at CLIENTEVENTNAME!'),
	('VendorPhotoCaption', 'VENDORNAME at CLIENTEVENTNAME'),
	('TermSponsor', 'Sponsor'),
	('TermSponsorPlural', 'Sponsors'),
	('SponsorRatingOptions', '0'),
	('SponsorItemActions', '0'),
	('SponsorListOptions', '0'),
	('SponsorCellFormat', '1'),
	('SponsorCellLine1Type', '1'),
	('SponsorCellLine2Type', '0'),
	('SponsorCellLine3Type', '0'),
	('SponsorDetailLine1', '0'),
	('SponsorDetailLine2', '0'),
	('SponsorDetailLine3', '0'),
	('SponsorDetailLine4', '0'),
	('SponsorDetailLine5', '0'),
	('SponsorButtonBarType', '0'),
	('SponsorSliderBarType', '0'),
	('SponsorDropBarType', '0'),
	('SponsorBarOrder', ''),
	('SponsorFirstTabContent', '1'),
	('SponsorSecondTabContent', '0'),
	('SponsorThirdTabContent', '0'),
	('SponsorTabNames', 'About'),
	('OpenSponsorUrlFromList', '0'),
	('NoRecordsSponsorGeneral', 'No sponsors.'),
	('NoRecordsSponsorFavorite', ''),
	('NoRecordsSponsorComingUp', ''),
	('NoRecordsSponsorSearch', 'No sponsors found.'),
	('NoRecordsSponsorDetailTab1', ''),
	('NoRecordsSponsorDetailTab2', ''),
	('NoRecordsSponsorDetailTab3', ''),
	('SponsorSocialCaption', 'SPONSORNAME at CLIENTEVENTNAME'),
	('SponsorPhotoCaption', 'SPONSORNAME at CLIENTEVENTNAME'),
	('TermList1', 'Service'),
	('TermList1Plural', 'Services'),
	('List1RatingOptions', '0'),
	('List1ItemActions', '0'),
	('List1ListOptions', '0'),
	('List1CellFormat', '1'),
	('List1CellLine1Type', '1'),
	('List1CellLine2Type', '5'),
	('List1CellLine3Type', '0'),
	('List1DetailLine1', '0'),
	('List1DetailLine2', '0'),
	('List1DetailLine3', '0'),
	('List1DetailLine4', '0'),
	('List1DetailLine5', '0'),
	('List1ButtonBarType', '0'),
	('List1SliderBarType', '0'),
	('List1DropBarType', '0'),
	('List1BarOrder', ''),
	('List1FirstTabContent', '1'),
	('List1SecondTabContent', '0'),
	('List1ThirdTabContent', '0'),
	('List1TabNames', 'About'),
	('OpenList1UrlFromList', '0'),
	('NoRecordsList1General', 'Nothing listed.'),
	('NoRecordsList1Favorite', ''),
	('NoRecordsList1ComingUp', ''),
	('NoRecordsList1Search', ''),
	('NoRecordsList1DetailTab1', ''),
	('NoRecordsList1DetailTab2', ''),
	('NoRecordsList1DetailTab3', ''),
	('List1SocialCaption', ''),
	('List1PhotoCaption', ''),
	-- per feed type. FeedCellFormat 5 is the default cell.
	('NewsFeedCellFormat', '5'),
	('NewsFeedButtonBarType', '0'),
	('NewsFeedSliderBarType', '0'),
	('NewsFeedDropBarType', '0'),
	('NewsFeedBarOrder', ''),
	('NoRecordsNewsFeed', 'No news yet.'),
	('NoRecordsNewsFeedSearch', 'No news found.'),
	('SocialFeedCellFormat', '5'),
	('SocialFeedButtonBarType', '0'),
	('SocialFeedSliderBarType', '0'),
	('SocialFeedDropBarType', '0'),
	('SocialFeedBarOrder', ''),
	('NoRecordsSocialFeed', 'No posts yet.'),
	('NoRecordsSocialFeedSearch', 'No posts found.'),
	('VideoFeedCellFormat', '5'),
	('VideoFeedButtonBarType', '0'),
	('VideoFeedSliderBarType', '0'),
	('VideoFeedDropBarType', '0'),
	('VideoFeedBarOrder', ''),
	('NoRecordsVideoFeed', 'No videos yet.'),
	('NoRecordsVideoFeedSearch', 'No videos found.'),
	('PhotoFeedCellFormat', '5'),
	('PhotoFeedButtonBarType', '0'),
	('PhotoFeedSliderBarType', '0'),
	('PhotoFeedDropBarType', '0'),
	('PhotoFeedBarOrder', ''),
	('NoRecordsPhotoFeed', 'No photos yet.'),
	('NoRecordsPhotoFeedSearch', 'No photos found.'),
	('FeedBarOrder', ''),
	('NoRecordsFeed', 'Nothing here yet.'),
	('NoRecordsFeedSearch', 'Nothing found.');

-- The festival: 18 and 19 September 2027, New York time.
INSERT INTO Instances (_id, Name, TimeZone, AccessCode, Active) VALUES
	(1, 'Park Music Days 2027', 'America/New_York', '', 1);

INSERT INTO Locations (_id, InstanceID, Name, SortID) VALUES
	(1, 1, 'Main Stage', 1),
	(2, 1, 'Park Stage', 2);

INSERT INTO TimeIntervals (_id, InstanceID, Name, StartDate, EndDate) VALUES
	(1, 1, 'Saturday', 1821240000, 1821326400),
	(2, 1, 'Sunday', 1821326400, 1821412800);

-- The detail commands 127 to 130 open the record whose id is the menu row's own _id, so the
-- records opened from the menu are numbered 127 (event), 128 (item), 129 (vendor) and
-- 130 (sponsor), like their menu rows.
INSERT INTO Events (_id, LocationID, Name, Description, StartDate, EndDate, PhoneNumber, TicketUrl, WebsiteUrl, DirectionsUrl, EmbeddedPageUrl, FlickrCollectionUrl, URL) VALUES
	(1, 2, 'Morning Glory Brass Band', 'A brass band to open the park stage.', 1821286800, 1821290400, '', '', '', '', '', '', ''),
	(2, 1, 'The Lanterns', 'Folk rock at sunset.', 1821301200, 1821306600, '', '', '', '', '', '', ''),
	(127, 1, 'Northbound', 'Saturday''s headline set.', 1821313800, 1821321000, '', '', '', '', '', '', ''),
	(3, 2, 'Hollow Pines', 'An acoustic afternoon set.', 1821380400, 1821385800, '', '', '', '', '', '', '');

INSERT INTO Items (_id, Name, Description, PhoneNumber, TicketUrl, WebsiteUrl, DirectionsUrl, EmbeddedPageUrl, FlickrCollectionUrl, URL) VALUES
	(1, 'Morning Glory Brass Band', 'Twelve horns and a drum line.', '', '', '', '', '', '', ''),
	(2, 'The Lanterns', 'A four-piece folk rock band.', '', '', '', '', '', '', ''),
	(128, 'Northbound', 'Indie rock headliners.', '', '', '', '', '', '', ''),
	(3, 'Hollow Pines', 'An acoustic duo.', '', '', '', '', '', '', '');

INSERT INTO Participants (EventID, ItemID) VALUES
	(1, 1),
	(2, 2),
	(127, 128),
	(3, 3);

INSERT INTO Vendors (_id, LocationID, Name, Description, PhoneNumber, TicketUrl, WebsiteUrl, DirectionsUrl, EmbeddedPageUrl, FlickrCollectionUrl, URL) VALUES
	(1, 2, 'Harbor Tacos', 'Tacos and lemonade by the park stage.', '', '', '', '', '', '', ''),
	(129, 1, 'Merch Tent', 'Shirts, posters and records of the artists.', '', '', '', '', '', '', '');

INSERT INTO Sponsors (_id, Name, Description, PhoneNumber, TicketUrl, WebsiteUrl, DirectionsUrl, EmbeddedPageUrl, FlickrCollectionUrl, URL) VALUES
	(130, 'Northside Credit Union', 'Presenting sponsor of Park Music Days.', '', '', '', '', '', '', ''),
	(1, 'Bright Cola', 'Drinks at every stage.', '', '', '', '', '', '', '');

-- The sponsor list groups its rows by category: the sponsor's tag.
INSERT INTO Tags (_id, Name) VALUES
	(1, 'Presenting'),
	(2, 'Supporting');

INSERT INTO TagAssociations (TagID, ParentID, ParentType, Type, SortId) VALUES
	(1, 130, 20, 'Sponsor', 1),
	(2, 1, 20, 'Sponsor', 2);

INSERT INTO Lists (_id, ListNumber, Name, Description, PhoneNumber, TicketUrl, WebsiteUrl, DirectionsUrl, EmbeddedPageUrl, FlickrCollectionUrl, URL) VALUES
	(1, 1, 'First Aid', 'Next to the main stage entrance.', '', '', '', '', '', '', ''),
	(2, 1, 'Water Refill', 'Free water by the park stage.', '', '', '', '', '', '', '');

INSERT INTO EventInfo (_id, InstanceID, ParentEventInfoID, Name, Description, Url, ParentID, SortID) VALUES
	(1, 1, 0, 'About Park Music Days', 'Two days of free music in the park.', '', 0, 1),
	(2, 1, 1, 'Getting There', 'Take the shuttle from Central Station.', '', 1, 1),
	(3, 1, 1, 'What to Bring', 'Sunscreen, a water bottle and a blanket.', '', 1, 2);

INSERT INTO Featured (_id, InstanceID, Name, Description, ParentType, ParentID, Custom, SortID) VALUES
	(1, 1, 'Northbound', 'Headlining the main stage on Saturday.', 127, 127, '', 1);

INSERT INTO FeedTypes (_id, Type, Name, SortID) VALUES
	(1, 8, 'News', 1),
	(2, 9, 'Social', 2),
	(3, 10, 'Video', 3),
	(4, 11, 'Photo', 4);

INSERT INTO Feeds (_id, FeedTypeID, InstanceID, Name, URL, SortID) VALUES
	(1, 1, 0, 'Festival News', '', 1),
	(2, 2, 0, 'Festival Social', '', 1),
	(3, 3, 0, 'Festival Videos', '', 1),
	(4, 4, 0, 'Festival Photos', '', 1);

INSERT INTO StoryCache (_id, FeedID, Title, Description, Link, PubDate, Image, Source) VALUES
	(1, 1, 'Set times are out', 'The full schedule for both days is now in the guide.', '', 1819000000, '', ''),
	(2, 1, 'Shuttle service', 'Free shuttles run from Central Station every 15 minutes.', '', 1819100000, '', '');

INSERT INTO FeedinatorGroups (_id, Name, FilterType) VALUES
	(1, 'Festival Updates', 0);

INSERT INTO FeedinatorFeeds (_id, InstanceID, FeedinatorGroupId, Name, Description, URL, ActionType, ApiType, DisplayFormat, ShowImage, ShowPostData) VALUES
	(1, 0, 1, 'Updates', 'News from the festival.', '', 3, 0, 0, 1, 1);

INSERT INTO Maps (_id, FileName, Name, MapType, InitialZoom, CenterLatitude, CenterLongitude, CenterButton, LayerButton, FlagButton, SearchButton) VALUES
	(1, 'sitemap', 'Festival Map', 0, 17, 38.8895, -77.0353, 1, 1, 1, 1);

INSERT INTO MapLayers (_id, MapID, Name, Image, InitialZoom, Hidden) VALUES
	(1, 1, 'Stages', '', 17, 0);

-- Action 2 opens the event named in Filter.
INSERT INTO MapAnnotations (_id, MapAnnotationId, LayerID, ParentId, ParentType, Name, Image, Latitude, Longitude, Action, Filter) VALUES
	(1, 1, 1, 1, 5, 'Main Stage', '', 38.8899, -77.0360, 2, '127'),
	(2, 2, 1, 2, 5, 'Park Stage', '', 38.8890, -77.0345, 2, '3');

INSERT INTO ScavengerItems (_id, Name, Description, PointValue, Guid, Type) VALUES
	(1, 'Main Stage Sign', 'Scan the code on the main stage sign.', 10, 'pmd-main-stage', '1'),
	(2, 'Park Stage Photo', 'Take a photo at the park stage.', 10, 'pmd-park-stage', '2');

-- The menu of the festival: a row per command the app handles, its _id being its command
-- (sub-menu rows 901 and 902 excepted). Custom is the command's data: the list number (80),
-- "<list type>|<sort>" (131), the Feedinator group (132), a cached feed path, which must
-- contain "feeds/" (1001), the Maps.FileName (101, 115), "<recipient>|<subject>" (120),
-- "<number>|<text>" (121), a skin name (110). Commands 108, 109 and 126 start components
-- outside this app (Slacker plugin, Google Maps, Photo Flair).
INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Active, Type, Name, Custom, Image, SortID) VALUES
	(2, 1, 0, 1, 2, 'Schedule', '', 'menu_schedule.png', 1),
	(3, 1, 0, 1, 3, 'Artists', '', 'menu_artists.png', 2),
	(6, 1, 0, 1, 6, 'Vendors', '', 'menu_vendors.png', 3),
	(20, 1, 0, 1, 20, 'Sponsors', '', 'menu_sponsors.png', 4),
	(80, 1, 0, 1, 80, 'Services', '1', 'menu_services.png', 5),
	(131, 1, 0, 1, 131, 'Artists A-Z', '3|0', 'menu_artists_a_z.png', 6),
	(127, 1, 0, 1, 127, 'Headliner Set', '', 'menu_headliner_set.png', 7),
	(128, 1, 0, 1, 128, 'Headliner', '', 'menu_headliner.png', 8),
	(129, 1, 0, 1, 129, 'Merch Tent', '', 'menu_merch_tent.png', 9),
	(130, 1, 0, 1, 130, 'Presenting Sponsor', '', 'menu_presenting_sponsor.png', 10),
	(124, 1, 0, 1, 124, 'Featured', '', 'menu_featured.png', 11),
	(12, 1, 0, 1, 12, 'Festival Info', '', 'menu_festival_info.png', 12),
	(116, 1, 0, 1, 116, 'About Park Music Days', '1', 'menu_about_park_music_days.png', 13),
	(8, 1, 0, 1, 8, 'News', '', 'menu_news.png', 14),
	(9, 1, 0, 1, 9, 'Social', '', 'menu_social.png', 15),
	(10, 1, 0, 1, 10, 'Videos', '', 'menu_videos.png', 16),
	(11, 1, 0, 1, 11, 'Photos', '', 'menu_photos.png', 17),
	(132, 1, 0, 1, 132, 'Updates', '1', 'menu_updates.png', 18),
	(1001, 1, 0, 1, 1001, 'Slide Show', 'feeds/Feedinator/1/1/feed.json', 'menu_slide_show.png', 19),
	(101, 1, 0, 1, 101, 'Map', 'sitemap', 'menu_map.png', 20),
	(115, 1, 0, 1, 115, 'Site Map', 'sitemap', 'menu_site_map.png', 21),
	(109, 1, 0, 1, 109, 'Directions', 'http://maps.google.com/maps?saddr=Current%20Location&daddr=Central+Park', 'menu_directions.png', 22),
	(104, 1, 0, 1, 104, 'Rules', 'http://www.example.com/rules.html', 'menu_rules.png', 23),
	(103, 1, 0, 1, 103, 'Website', 'http://www.example.com/', 'menu_website.png', 24),
	(117, 1, 0, 1, 117, 'Tickets', 'http://www.example.com/tickets', 'menu_tickets.png', 25),
	(113, 1, 0, 1, 113, 'Blog', 'Blog|http://www.example.com/blog', 'menu_blog.png', 26),
	(105, 1, 0, 1, 105, 'Slideshow', 'http://www.example.com/photos.rss', 'menu_slideshow.png', 27),
	(125, 1, 0, 1, 125, 'Gallery', 'gallery', 'menu_gallery.png', 28),
	(112, 1, 0, 1, 112, 'Intro Video', '', 'menu_intro_video.png', 29),
	(108, 1, 0, 1, 108, 'Radio', '', 'menu_radio.png', 30),
	(106, 1, 0, 1, 106, 'Share a Photo', '', 'menu_share_a_photo.png', 31),
	(126, 1, 0, 1, 126, 'Photo Flair', '', 'menu_photo_flair.png', 32),
	(107, 1, 0, 1, 107, 'Tell Friends', '', 'menu_tell_friends.png', 33),
	(118, 1, 0, 1, 118, 'Scavenger Hunt', '', 'menu_scavenger_hunt.png', 34),
	(120, 1, 0, 1, 120, 'Email Us', 'info@example.com|Park Music Days', 'menu_email_us.png', 35),
	(121, 1, 0, 1, 121, 'Text Us', '5550100|Park Music Days', 'menu_text_us.png', 36),
	(122, 1, 0, 1, 122, 'Call Us', '5550100', 'menu_call_us.png', 37),
	(123, 1, 0, 1, 123, 'More Guides', '', 'menu_more_guides.png', 38),
	(111, 1, 0, 1, 111, 'Weather', '', 'menu_weather.png', 39),
	(102, 1, 0, 1, 102, 'Settings', '', 'menu_settings.png', 40),
	(1, 1, 0, 1, 1, 'Change Festival', '', 'menu_change_festival.png', 41),
	(110, 1, 0, 1, 110, 'Reload Guide', 'guide', 'menu_reload_guide.png', 42),
	(100, 1, 0, 1, 100, 'Default Guide', '', 'menu_default_guide.png', 43),
	(900, 1, 0, 1, -1, 'More', '', 'menu_more.png', 44),
	(901, 1, 900, 1, 12, 'Info', '', '', 1),
	(902, 1, 900, 1, 103, 'Website', 'http://www.example.com/', '', 2);

COMMIT;
