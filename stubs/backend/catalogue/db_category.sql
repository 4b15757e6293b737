-- Changes of the backend stand-in's catalogue to the categories and rankings the app ships.
INSERT INTO tb_species_apps VALUES (1, 'com.elfgames.snake');
INSERT INTO tb_app_ranking VALUES (1, 'com.elfgames.snake', 300, 5);
