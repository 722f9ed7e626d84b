-- Stand-in for the TekInfo platform's own tables.

-- the ids of new records of every object (Host.addInfo)
CREATE SEQUENCE IF NOT EXISTS object_id;

CREATE TABLE IF NOT EXISTS user (
    user_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_code VARCHAR(64) NOT NULL UNIQUE,
    user_name VARCHAR(64) NOT NULL,
    user_password VARCHAR(64),
    user_role INT NOT NULL DEFAULT 0,
    user_status INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS object_record (
    record_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    record_name VARCHAR(64),
    record_object VARCHAR(64),
    record_objectid BIGINT,
    record_command VARCHAR(64),
    record_remark TEXT,
    record_user BIGINT,
    record_userdisplay VARCHAR(64),
    record_time BIGINT,
    record_ip BIGINT,
    record_os VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

-- messages to send (e-mail type 1, SMS type 2) and those sent (status 1)
CREATE TABLE IF NOT EXISTS message_queue (
    message_queue_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    message_queue_code BIGINT,
    message_queue_name VARCHAR(255),
    message_queue_owner VARCHAR(64),
    message_queue_ownerId BIGINT,
    message_queue_user BIGINT,
    message_queue_mode INT,
    message_queue_type INT,
    message_queue_number VARCHAR(255),
    message_queue_ontime BIGINT,
    message_queue_time BIGINT,
    message_queue_status INT,
    message_queue_times INT,
    message_queue_message TEXT,
    message_queue_account BIGINT
) DEFAULT CHARSET=utf8mb4;

-- the mobile numbers of users
CREATE TABLE IF NOT EXISTS mobile_account (
    mobile_account_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mobile_account_user BIGINT,
    mobile_account_number VARCHAR(32),
    mobile_account_status INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- client programs of the platform
CREATE TABLE IF NOT EXISTS client (
    client_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_code VARCHAR(64) NOT NULL,
    client_name VARCHAR(128) NOT NULL,
    client_status INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- providers of services (express delivery, payment)
CREATE TABLE IF NOT EXISTS service_provider (
    service_provider_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_provider_code VARCHAR(64),
    service_provider_name VARCHAR(128) NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- catalogues of objects, a tree by code
CREATE TABLE IF NOT EXISTS object_catalog (
    catalog_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    catalog_code VARCHAR(64) NOT NULL,
    catalog_name VARCHAR(128) NOT NULL,
    catalog_object VARCHAR(64),
    catalog_target VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

-- identities of users: type 1 mobile, 2 e-mail; access 1 verified
CREATE TABLE IF NOT EXISTS authority (
    authority_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    authority_user BIGINT NOT NULL,
    authority_type INT NOT NULL,
    authority_tokenCode VARCHAR(128) NOT NULL,
    authority_access INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

ALTER TABLE user ADD COLUMN IF NOT EXISTS user_tokenSecret VARCHAR(128);
ALTER TABLE user ADD COLUMN IF NOT EXISTS user_client BIGINT;
ALTER TABLE authority ADD COLUMN IF NOT EXISTS authority_secret VARCHAR(64);
ALTER TABLE authority ADD COLUMN IF NOT EXISTS authority_end BIGINT;
