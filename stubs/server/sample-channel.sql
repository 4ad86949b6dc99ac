-- The sample channel that the stand-in channel server serves as <slug>/gla.db.gz: every table and
-- column that the app reads, with a few rows for each kind of category it handles.
CREATE TABLE channel (_id INTEGER PRIMARY KEY, title TEXT, short_description TEXT, css TEXT,
  header_image TEXT, body_image TEXT, num_columns INTEGER, navigation_background TEXT,
  tablecell_background TEXT, table_textcolor TEXT);
CREATE TABLE category (_id INTEGER PRIMARY KEY, name TEXT, slug TEXT, category_type TEXT,
  default_subcategory TEXT, icondata_640 TEXT, is_visible INTEGER);
CREATE TABLE item (_id INTEGER PRIMARY KEY, category INTEGER, name TEXT, teaser TEXT, detail TEXT,
  content_url TEXT, latitude REAL, longitude REAL, link TEXT, phone TEXT,
  checkin_facebook_place TEXT, checkin_item TEXT);
CREATE TABLE subcategory (_id TEXT PRIMARY KEY, category INTEGER, name TEXT, drilldown INTEGER);
CREATE TABLE subcategory_value (_id INTEGER PRIMARY KEY, subcategory TEXT, item INTEGER, name TEXT);
CREATE TABLE date (_id INTEGER PRIMARY KEY, item INTEGER, category INTEGER, date TEXT);
CREATE TABLE favorite (_id INTEGER PRIMARY KEY, item TEXT UNIQUE);

INSERT INTO channel VALUES (1, 'Sample Channel', 'A sample channel for trying the app.',
  '<style>body { font-family: sans-serif; }</style>',
  'https://channel.sample-channels.example/images/header.png',
  'https://channel.sample-channels.example/images/background.png',
  1, '336699FF', 'F5F5DC', '202040E6');

INSERT INTO category VALUES (1, 'Restaurants', 'restaurants', NULL, NULL,
  'https://channel.sample-channels.example/images/restaurants.png', 1);
INSERT INTO category VALUES (2, 'Events', 'events', 'event', NULL, NULL, 1);
INSERT INTO category VALUES (3, 'Shops', 'shops', NULL, 'mostrecent', NULL, 1);
INSERT INTO category VALUES (4, 'Weather', 'weather', NULL, NULL, NULL, 1);
INSERT INTO category VALUES (5, 'Map', 'mapping', NULL, NULL, NULL, 0);
INSERT INTO category VALUES (6, 'About', 'about', NULL, NULL, NULL, 0);
INSERT INTO category VALUES (7, 'Messages', 'messages', NULL, NULL, NULL, 0);

INSERT INTO item VALUES (101, 1, 'Harbour Grill', 'Fish by the water', '<p>Fresh fish daily.</p>',
  NULL, 40.70, -74.00, 'http://harbourgrill.example/', '5550101', 'place-101', '201');
INSERT INTO item VALUES (102, 1, 'Blue Door Cafe', 'Coffee and cake', '<p>Open from seven.</p>',
  NULL, 40.90, -74.30, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (103, 1, 'Anchor Pizza', 'Wood-fired pizza', '<p>See the <a href="item:102">cafe</a>.</p>',
  NULL, 40.72, -74.02, NULL, '5550103', NULL, NULL);
INSERT INTO item VALUES (104, 1, 'Corner Deli', 'Address unknown', '<p>Somewhere in town.</p>',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (105, 1, 'Menu Card', 'All menus', NULL,
  'https://channel.sample-channels.example/menus.pdf', NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (201, 2, 'Summer Fair', 'On the green', '<p>Stalls and music.</p>',
  NULL, 40.71, -74.01, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (202, 2, 'Jazz Night', 'At the hall', '<p>Live jazz.</p>',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (203, 2, 'Old Market', 'Held long ago', '<p>Past event.</p>',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (301, 3, 'Book Nook', 'Books', '<p>New and used books.</p>',
  NULL, 40.75, -73.99, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (302, 3, 'Net Loft', 'Fishing gear', '<p>Nets and rods.</p>',
  NULL, 40.69, -74.03, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (303, 3, 'Tower Gifts', 'Souvenirs', '<p>Postcards.</p>',
  NULL, 40.76, -73.98, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (873534, 4, 'Weather', 'Today''s forecast', '<p>Sunny.</p>',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (601, 6, 'About Us', 'Who we are', '<p>We run this channel.</p>',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (701, 7, 'Welcome', 'Hello', '<p>Welcome to the channel.</p>',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO item VALUES (702, 7, 'Road Works', 'Notice', '<p>Main Street is closed.</p>',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL);

INSERT INTO subcategory VALUES ('cuisine', 1, 'Cuisine', 0);
INSERT INTO subcategory VALUES ('district', 3, 'District', 1);
INSERT INTO subcategory_value VALUES (1, 'cuisine', 101, 'Seafood');
INSERT INTO subcategory_value VALUES (2, 'cuisine', 103, 'Italian');
INSERT INTO subcategory_value VALUES (3, 'cuisine', 102, 'Cafe');
INSERT INTO subcategory_value VALUES (4, 'cuisine', 101, 'Seafood');
INSERT INTO subcategory_value VALUES (5, 'district', 301, 'Old Town');
INSERT INTO subcategory_value VALUES (6, 'district', 303, 'Old Town');
INSERT INTO subcategory_value VALUES (7, 'district', 302, 'Harbour');

INSERT INTO date VALUES (1, 201, 2, '2099-07-01');
INSERT INTO date VALUES (2, 202, 2, '2099-03-15');
INSERT INTO date VALUES (3, 201, 2, '2099-07-02');
INSERT INTO date VALUES (4, 203, 2, '2001-05-05');
