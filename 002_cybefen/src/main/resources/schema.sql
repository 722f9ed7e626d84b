-- Tables of the objects of 002_cybefen; the platform runs this file at start.

CREATE TABLE IF NOT EXISTS country (
    country_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    country_code VARCHAR(32) NOT NULL,
    country_name VARCHAR(128) NOT NULL,
    country_fullname VARCHAR(255),
    country_timezone VARCHAR(8),
    country_areacode VARCHAR(16),
    country_locale VARCHAR(16) NOT NULL,
    country_search VARCHAR(255),
    country_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS state (
    state_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    state_code VARCHAR(32) NOT NULL,
    state_name VARCHAR(128) NOT NULL,
    state_fullname VARCHAR(255),
    state_shortname VARCHAR(64),
    state_areacode VARCHAR(16),
    state_timezone VARCHAR(8),
    state_country VARCHAR(32),
    state_locale VARCHAR(16) NOT NULL,
    state_search VARCHAR(255),
    state_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS city (
    city_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    city_code VARCHAR(32) NOT NULL,
    city_name VARCHAR(128) NOT NULL,
    city_fullname VARCHAR(255),
    city_state VARCHAR(32),
    city_locale VARCHAR(16) NOT NULL,
    city_search VARCHAR(255),
    city_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS district (
    district_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    district_code VARCHAR(32) NOT NULL,
    district_name VARCHAR(128) NOT NULL,
    district_fullname VARCHAR(255),
    district_city VARCHAR(32),
    district_locale VARCHAR(16) NOT NULL,
    district_search VARCHAR(255),
    district_valid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;
