jsonFlickrFeed({"items": [
  {"title": "Sunny day", "media": {"m": "http://127.0.0.1:8000/Feeds/weather/sunny.png"}},
  {"title": "Cloudy day", "media": {"m": "http://127.0.0.1:8000/Feeds/weather/cloudy.png"}}
]})
